/*
 * Translator screen: the user types text and taps search. The text is URL-encoded and sent through
 * ApplicationAPI.callAPI with Translate as the expected type. The answer comes back as a
 * ResponseEvent on the application event bus. onEvent receives it only while the fragment is
 * registered, from onResume to onPause, and either shows the translation with its copy and share
 * options or hides them and shows a toast. A live character counter follows the input, and an
 * optional banner ad is added when the app config allows it.
 */
package com.dalneVan.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Translate;
import com.dalneVan.helpers.networks.ApplicationAPI;
import com.dalneVan.helpers.networks.ResponseEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TranslatorsFragment extends Fragment implements View.OnClickListener, TextWatcher {

    private EditText txtWord;
    private ImageView ivCopy, ivShare;
    private ProgressBar progressBar;
    private FloatingActionButton btnSearch;
    private RelativeLayout rlOptionContainer;
    /**
     * The separator and the option container are shown after a successful translation and hidden
     * after a failed one.
     */
    private View saperator;
    private TextView txtTranslation, txtCharCounts, txtEnglishHeader, txtGujaratiHeader;

    /**
     * Stays null unless showAdmobBanner created it; onDestroyView destroys it only in that case.
     */
    private AdView adView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translators, container, false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_translator));

        // Runs in onViewCreated because showAdmobBanner looks up its container through getView().
        if (KozaApplication.appConfig.isAdmobDetailsEnabled()) {
            showAdmobBanner();
        } else {
            Log.i("KOZA", "Admob details banner disabled.");
        }
    }

    private void init(View view) {
        txtWord = (EditText) view.findViewById(R.id.txtWord);
        // Tints the EditText background yellow with SRC_IN.
        txtWord.getBackground().setColorFilter(getResources().getColor(R.color.colorYellow), PorterDuff.Mode.SRC_IN);
        txtWord.addTextChangedListener(this);

        txtEnglishHeader = (TextView) view.findViewById(R.id.txtEnglishHeader);
        txtEnglishHeader.setTypeface(KozaApplication.getAvenirMediumTypeFace());

        txtGujaratiHeader = (TextView) view.findViewById(R.id.txtGujaratiHeader);
        txtGujaratiHeader.setTypeface(KozaApplication.getNativeTypeFace());

        txtTranslation = (TextView) view.findViewById(R.id.txtTranslation);
        txtTranslation.setTypeface(KozaApplication.getNativeTypeFace());

        txtCharCounts = (TextView) view.findViewById(R.id.txtCharCounts);
        // Starts at "0" because onTextChanged has not run yet.
        txtCharCounts.setText(getResources().getString(R.string.character_counts, "0"));

        ivCopy = (ImageView) view.findViewById(R.id.ivCopy);
        ivCopy.setOnClickListener(this);

        ivShare = (ImageView) view.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        btnSearch = (FloatingActionButton) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        rlOptionContainer = (RelativeLayout) view.findViewById(R.id.rlOptionContainer);
        saperator = view.findViewById(R.id.saperator);
    }

    @Override
    public void onClick(View v) {
        // Copies the current translation text, which is an empty string if nothing has been
        // translated.
        if (v.getId() == R.id.ivCopy) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getResources().getString(R.string.gujarati_clipboard), txtTranslation.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_copied), Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.ivShare) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, txtWord.getText().toString());
            sharingIntent.putExtra(Intent.EXTRA_TEXT, txtTranslation.getText().toString());
            getActivity().startActivity(Intent.createChooser(sharingIntent, getActivity().getResources().getString(R.string.koza_word_share)));
        } else {
            translateWord();
            // The Translate event is logged even when the input is blank and no request is sent.
            Answers.getInstance().logCustom(new CustomEvent("Translate"));
        }
    }

    private void translateWord() {
        // The old translation is cleared first; when the input is only whitespace, nothing else
        // happens and no progress bar is shown.
        txtTranslation.setText("");
        if (!txtWord.getText().toString().trim().equalsIgnoreCase("")) {
            // hide keyboard
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(txtWord.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            txtWord.clearFocus();
            // Moves focus to the search button after the keyboard is hidden, so the field shows no
            // active cursor while the request runs.
            btnSearch.requestFocus();

            progressBar.setVisibility(View.VISIBLE);

            try {
                // URLEncoder uses form encoding, which writes spaces as "+", leaves "*" as it is
                // and escapes "~". The replacements switch these to percent-encoding, so "good
                // day*" becomes "good+day*" and then "good%20day%2A". The call returns before the
                // answer arrives, which comes later through onEvent.
                ApplicationAPI.callAPI(getString(R.string.url_translate) +
                        URLEncoder.encode(txtWord.getText().toString(), "utf-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~"),
                        0, Translate.class, getClass().getSimpleName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus delivers ResponseEvents to onEvent only while the fragment is registered.
        KozaApplication.getInstance().getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KozaApplication.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adView != null) {
            adView.destroy();
        }
    }

    public void onEvent(ResponseEvent event) {
        // Hides the progress bar for every outcome. Only a SUCCESS result with a non-null object
        // is shown as a translation; any other event clears the text, hides the options and shows
        // a toast.
        progressBar.setVisibility(View.GONE);
        if (event.getResponseResult() == Utils.RESULT.SUCCESS && event.getObject() != null) {
            // show translation
            txtTranslation.setText(((Translate) event.getObject()).getResult());
            saperator.setVisibility(View.VISIBLE);
            rlOptionContainer.setVisibility(View.VISIBLE);
        } else {
            txtTranslation.setText("");
            saperator.setVisibility(View.GONE);
            rlOptionContainer.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts every character of the field, spaces included; for example "hi there" shows 8.
        txtCharCounts.setText(getResources().getString(R.string.character_counts, "" + txtWord.getText().toString().length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The banner is built in code as a smart banner, loaded with the same test-device list used
     * elsewhere, and added to the adViewContainerTranslate layout.
     */
    private void showAdmobBanner() {
        try {
            adView = new AdView(getContext());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.banner_admob_id));

            AdRequest.Builder adRequest = new AdRequest.Builder();
            for (int i = 0; i < Utils.admobDeviceIds.size(); i++) {
                adRequest.addTestDevice(Utils.admobDeviceIds.get(i));
            }
            adView.loadAd(adRequest.build());
            ((RelativeLayout) getView().findViewById(R.id.adViewContainerTranslate)).addView(adView);
        } catch (Exception e) {
            // Any exception while creating or adding the banner is only logged to Crashlytics, so
            // the screen still works without the ad.
            Crashlytics.logException(e);
        }
    }
}
