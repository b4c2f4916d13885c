/*
 * Pages quiz questions into a ViewPager, showing only as many pages as the current progress
 * allows, so later questions unlock one step at a time. Each page is a fresh QuizPageFragment
 * built from one Quiz and linked back to the owning QuizFragment.
 */
package com.dalneVan.helpers.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalneVan.fragments.QuizFragment;
import com.dalneVan.fragments.QuizPageFragment;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Quiz;

import java.util.List;

/**
 * Adapter for {@link QuizPageFragment} which extends {@link FragmentStatePagerAdapter} class
 */
public class QuizScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private List<Quiz> quizList = null;
    private QuizFragment quizFragment = null;
    /**
     * Number of pages exposed. It starts at one so the first question shows, and it must stay no
     * larger than quizList's size, because getItem indexes the list directly.
     */
    private int progress = 1;

    public QuizScreenSlidePagerAdapter(FragmentManager fm, List<Quiz> quizList, QuizFragment quizFragment) {
        super(fm);
        this.quizList = quizList;
        this.quizFragment = quizFragment;
    }

    @Override
    public Fragment getItem(int position) {
        QuizPageFragment quizPageFragment = new QuizPageFragment();
        Bundle bundle = new Bundle();
        // The Quiz travels as a serializable argument, while the QuizFragment reference is set
        // directly on the page.
        bundle.putSerializable(Utils.KEY_INTENT_QUIZ, quizList.get(position));
        quizPageFragment.setArguments(bundle);
        quizPageFragment.setQuizFragment(quizFragment);

        return quizPageFragment;
    }

    @Override
    public int getCount() {
        return progress;
    }

    public void setWizardProgress(int prg) {

        // Progress only grows. With progress 3, setWizardProgress(2) is ignored, while
        // setWizardProgress(4) raises the count and refreshes the pager.
        if (prg > progress) {
            progress = prg;
            notifyDataSetChanged();
        }
    }
}
