package com.dalneVan.helpers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Favorite;
import com.dalneVan.db.models.Word;
import com.dalneVan.fragments.FavoriteFragment;

import io.realm.RealmBaseAdapter;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the favorite words list
 */
public class FavoriteAdapter extends RealmBaseAdapter<Favorite> implements ListAdapter,
        View.OnClickListener {

    /**
     * Owning fragment. Its activity inflates rows and receives the speech and detail calls, so it
     * must be attached whenever getView or onClick runs.
     */
    private Fragment fragment = null;

    private Typeface avenirTypeface = null;
    private Typeface avenirLightTypeface = null;
    private Typeface avenirMediumTypeface = null;
    private Typeface gujaratiTypeface = null;
    private TextToSpeechReceiver textToSpeechReceiver = null;
    private DBHelper mDatabaseHelper;
    private boolean isFavoriteFragmentInstance = false;

    /**
     * Constructor to initialize adapter
     *
     * @param context         context from mainActivity
     * @param favoriteList    list of words
     * @param automaticUpdate whether the adapter updates automatically on data changes
     * @param fragment        {@link android.support.v4.app.Fragment} instance
     */
    public FavoriteAdapter(
            Context context,
            RealmResults<Favorite> favoriteList,
            boolean automaticUpdate,
            Fragment fragment
    ) {
        super(context, favoriteList, automaticUpdate);
        this.fragment = fragment;
        avenirTypeface = KozaApplication.getAvenirMediumTypeFace();
        avenirLightTypeface = KozaApplication.getAvenirLightTypeFace();
        avenirMediumTypeface = KozaApplication.getAvenirMediumTypeFace();
        gujaratiTypeface = KozaApplication.getNativeTypeFace();
        // A null handler leaves result delivery on the sender's thread. One receiver serves every
        // row.
        textToSpeechReceiver = new TextToSpeechReceiver(null);
        if (fragment instanceof FavoriteFragment) {
            isFavoriteFragmentInstance = true;
        }
        // Used in onClick to turn a favorite back into its full Word record for the details
        // screen.
        mDatabaseHelper = DBHelper.getInstance(context);
    }

    /**
     * overridden method of {@link BaseAdapter} class
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The fonts, speaker-off icon and padding are set only on inflation. Recycled rows keep
        // them from their first use.
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater()
                    .inflate(R.layout.word_row_layout, parent, false);
            holder = new ViewHolder();
            holder.txtWord = (TextView) convertView.findViewById(R.id.txtWord);
            holder.txtWord.setTypeface(avenirMediumTypeface);
            holder.txtMeaning = (TextView) convertView.findViewById(R.id.txtMeaning);
            holder.txtMeaning.setTypeface(KozaApplication.getNativeTypeFace());
            holder.txtWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_speeker_off, 0);
            holder.txtWord.setCompoundDrawablePadding(5);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Favorite singleWord = realmResults.get(position);

        holder.txtWord.setText(singleWord.getWord());
        holder.txtMeaning.setText(singleWord.getMeaning());
        // Rows are recycled, so the position tag and listener are rewritten on every bind. onClick
        // parses the tag back into an index.
        holder.txtWord.setTag(position + "");
        holder.txtMeaning.setTag(position + "");
        holder.txtWord.setOnClickListener(this);
        holder.txtMeaning.setOnClickListener(this);

        return convertView;

    }

    /**
     * Overridden method of {@link android.view.View.OnClickListener} class
     */
    @Override
    public void onClick(View view) {
        // The tag holds the row position as a string, e.g. "4" for the fifth favorite.
        int position = Integer.parseInt(view.getTag().toString());
        Favorite singleWord = realmResults.get(position);

        // A word tap switches on the speaker icon and remembers the view for the receiver. A
        // meaning tap logs a content view and opens details.
        if (view.getId() == R.id.txtWord) {
            // When user click on word then start speech.

            // A word still speaking is cut off by this one, so its icon is switched off.
            if (textToSpeechReceiver.viewToRestore != null)
                ((TextView) textToSpeechReceiver.viewToRestore)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_speeker_off, 0);
            textToSpeechReceiver.viewToRestore = view;
            ((TextView) view)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_speeker_on, 0);

            ((MainActivity) fragment.getActivity()).wordToSpeek(singleWord.getWord(),
                    textToSpeechReceiver);
        } else if (view.getId() == R.id.txtMeaning) {
            //Report this event to Crashlytics for analytics.
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(singleWord.getWord())
                    .putContentType("Word")
                    .putContentId(singleWord.getObjectId()));

            //sending word to mainActivity to display details of that word.
            List<String> words = new ArrayList<>();
            // The details screen takes a Word, so the matching record is looked up by this
            // favorite's word text.
            words.add(singleWord.getWord());
            // The query must return at least one entry, since get(0) throws on an empty list. Its
            // first element must be a Word.
            Word word = mDatabaseHelper.getDataByWordsFromDatabase(words).get(0);
            ((MainActivity) fragment.getActivity()).displayDetailsFragment(word);
        }

    }


    /**
     * this method is overridden only for FavouriteFragment, It will notify Fragment when Adapter
     * loaded 0 favourite items
     */
    @Override
    public int getCount() {
        // Only a FavoriteFragment owner is told. It runs on every layout pass, so the empty
        // callback can fire repeatedly.
        int count = super.getCount();

        //If total count of items is zero, then notify Fragment.
        if (count == 0 && isFavoriteFragmentInstance) {
            ((FavoriteFragment) fragment).noFavoriteFound();
        }

        return count;
    }

    private static class ViewHolder {

        TextView txtWord;
        TextView txtMeaning;
    }

    /**
     * This class processes feedback sent by TTS service
     */
    class TextToSpeechReceiver extends ResultReceiver {

        /**
         * Only the most recently tapped word view is kept. A second tap before the first result
         * arrives replaces it.
         */
        public View viewToRestore = null;

        public TextToSpeechReceiver(final Handler handler) {
            super(handler);
        }

        /**
         * getActivity() returns null once the fragment is detached, hence the isAdded check.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            //If this fragment is still attached with Activity
            //then remove small_speaker icon from tapped word
            if (fragment.isAdded()) {
                // The callback may arrive off the main thread, so the icon change is posted to the
                // UI thread.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) viewToRestore)
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_speeker_off, 0);
                    }
                });

            }
        }
    }
}
