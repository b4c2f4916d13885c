/*
 * Inflates the about layout and renders the config's about HTML into its text view with
 * Html.fromHtml. Once the view exists, it sets the action bar title.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;

/**
 * Shows the about page, HTML from the remote config.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        String aboutHTML = KozaApplication.appConfig.getAboutHTML();
        // With no HTML in the config, the text view is left as it was inflated.
        if (aboutHTML != null) {
            ((TextView) view.findViewById(R.id.txtAbout)).setText(Html.fromHtml(aboutHTML));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host must be MainActivity with a support action bar; otherwise the cast or the
        // getSupportActionBar call fails.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_about));
    }
}
