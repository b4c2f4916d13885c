/*
 * Builds a multiple-choice quiz of up to five questions from words in the local database and shows
 * it in a ViewPager, one page per question, under a row of dot indicators. onViewCreated calls
 * getQuiz, which picks random word indices through MainActivity, puts the correct meaning at a
 * random one of four option slots beside three other meanings, and passes the list to updateView.
 * updateView creates the QuizScreenSlidePagerAdapter with this fragment, whose public methods move
 * between pages, unlock the next page and keep the score. The score is the number of distinct page
 * indices held in quizeScore.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.adapters.QuizScreenSlidePagerAdapter;
import com.dalneVan.helpers.models.Quiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuizFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private PagerAdapter quizAdapter;
    private View dotone, dottwo, dotthree, dotfour, dotfive;
    private LinearLayout llDotPanel, llQuizContainer;
    private QuizScreenSlidePagerAdapter quizScreenSlidePagerAdapter;
    private List<Quiz> quizList;
    private ProgressBar progressBar;
    private TextView txtScore;
    /**
     * Only distinct page indices are added, so answering the same page correctly more than once
     * counts once.
     */
    private List<Integer> quizeScore = null;

    public QuizFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        dotone = view.findViewById(R.id.dotone);
        dottwo = view.findViewById(R.id.dottwo);
        dotthree = view.findViewById(R.id.dotthree);
        dotfour = view.findViewById(R.id.dotfour);
        dotfive = view.findViewById(R.id.dotfive);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Registered before any adapter is set; onPageSelected colours the dots as pages are
        // selected.
        viewPager.setOnPageChangeListener(this);
        llDotPanel = (LinearLayout) view.findViewById(R.id.llDotPanel);
        // Kept hidden until updateView has a quiz list to show.
        llDotPanel.setVisibility(View.GONE);

        llQuizContainer = (LinearLayout) view.findViewById(R.id.llQuizContainer);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtScore = (TextView) view.findViewById(R.id.txtScore);

        /*This will hold the pages answered correctly while taking quiz */
        quizeScore = new ArrayList<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_quiz));
        getQuiz();
    }

    /**
     * This method will generate quiz from the database. The quiz size will be 5.
     */
    private void getQuiz() {
        MainActivity mainActivity = (MainActivity) getActivity();

        /*We need random word so generate the word index by calculating the total no. of record in the database.*/
        int totalRecordsInDatabase = mainActivity.totalRecordsInDatabase();

        /*Below will hold all the quiz generated of the db. */
        List<Quiz> quizList = new ArrayList<>();
        // Five attempts are made, and a null word is logged and skipped, so quizList can hold
        // fewer than five items; showPagesIndicator and enableNextPage follow quizList.size().
        for (int i = 0; i < 5; i++) {

            /*There will be 4 answer option which can be selected and only one of them will be correct. So generate the
            * random correct answer position ranges from 1 to 4.*/
            int correctAnswerPosition = new Random().nextInt(4) + 1;

            /* Randomly generate word to be asked.*/
            int wordAsQuizInDatabaseAt = new Random().nextInt(totalRecordsInDatabase);

            Word word = mainActivity.getWordAt(wordAsQuizInDatabaseAt);
            if (word != null) {
                Quiz quiz = new Quiz();
                quiz.setQuestion(word.getWord());
                quiz.setAnswer(correctAnswerPosition);
                List<String> list = new ArrayList<>();

                /* Generate random wrong answer choices*/
                generateAnswers(wordAsQuizInDatabaseAt, 0, totalRecordsInDatabase, list);

                // Only the correct meaning goes through getGharnuEncryptedIfRequired; the wrong
                // options are placed as getMeaningAt returns them.
                String meaning = Utils.getGharnuEncryptedIfRequired(word.getMeaning());
                // The three wrong meanings fill the other slots in list order; for slot 3: option1
                // is list 0, option2 is list 1, option3 is the meaning, option4 is list 2.
                if (correctAnswerPosition == 1) {
                    quiz.setOption1(meaning);
                    quiz.setOption2(list.get(0));
                    quiz.setOption3(list.get(1));
                    quiz.setOption4(list.get(2));
                } else if (correctAnswerPosition == 2) {
                    quiz.setOption1(list.get(0));
                    quiz.setOption2(meaning);
                    quiz.setOption3(list.get(1));
                    quiz.setOption4(list.get(2));
                } else if (correctAnswerPosition == 3) {
                    quiz.setOption1(list.get(0));
                    quiz.setOption2(list.get(1));
                    quiz.setOption3(meaning);
                    quiz.setOption4(list.get(2));
                } else if (correctAnswerPosition == 4) {
                    quiz.setOption1(list.get(0));
                    quiz.setOption2(list.get(1));
                    quiz.setOption3(list.get(2));
                    quiz.setOption4(meaning);
                }

                /* Generated quiz will be added to this list which is passed to the adapter to show the quiz. */
                quizList.add(quiz);
            } else {
                Log.e("quiz", "word index out of range.");
            }
        }

        // Generation runs synchronously, so the progress bar is hidden and the quiz shown as soon
        // as it ends.
        progressBar.setVisibility(View.GONE);
        llQuizContainer.setVisibility(View.VISIBLE);
        updateView(quizList);
    }

    /**
     * Generates the random wrong answers.
     */
    private void generateAnswers(int correctAnswerOfWordInDatabaseAt, int totalWrongAnswer, int totalRecordsInDatabase, List<String> list) {
        // Wrong options are meanings at random indices other than the question's index; a pick
        // equal to that index is discarded and drawn again. The wrong options are not checked
        // against each other, so two of them can come from the same index. getQuiz reads only
        // entries 0 to 2 of the list.
        while (totalWrongAnswer != 3) {
            int wrongAnswerOfWordInDatabaseAt = new Random().nextInt(totalRecordsInDatabase);
            if (wrongAnswerOfWordInDatabaseAt == correctAnswerOfWordInDatabaseAt) {
                generateAnswers(correctAnswerOfWordInDatabaseAt, totalWrongAnswer, totalRecordsInDatabase, list);
            } else {
                list.add(((MainActivity) getActivity()).getMeaningAt(wrongAnswerOfWordInDatabaseAt));
                totalWrongAnswer++;
                generateAnswers(correctAnswerOfWordInDatabaseAt, totalWrongAnswer, totalRecordsInDatabase, list);
            }
        }
    }


    /**
     * Dot indicators to shown the progress.
     */
    private void showPagesIndicator() {
        // The cases fall through on purpose, so a size of 3 shows dotthree, dottwo and dotone; a
        // size outside 1 to 5 shows no dot.
        switch (quizList.size()) {
            case 5:
                dotfive.setVisibility(View.VISIBLE);
            case 4:
                dotfour.setVisibility(View.VISIBLE);
            case 3:
                dotthree.setVisibility(View.VISIBLE);
            case 2:
                dottwo.setVisibility(View.VISIBLE);
            case 1:
                dotone.setVisibility(View.VISIBLE);
                break;
        }
    }


    public void enableNextPage() {
        // getCurrentItem is 0-based, so adding 2 gives the 1-based number of the next page: on
        // index 1 it is 3, which is passed on if at most quizList.size(). On index 4 of five it is
        // 6, and nothing changes.
        int nextPosition = viewPager.getCurrentItem() + 2;
        if (nextPosition <= quizList.size()) {
            quizScreenSlidePagerAdapter.setWizardProgress(nextPosition);
        }
    }

    public void setPage(int position) {
        // isAdded stops page changes once the fragment is no longer attached, and the position
        // check skips a move to the page already shown.
        if (isAdded() && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    public void updateQuizScore(int page) {
        if (!quizeScore.contains(page)) {
            quizeScore.add(page);
        }
        txtScore.setText("Score : " + quizeScore.size() + "/5");
    }

    public int getQuizScore() {
        return quizeScore.size();
    }

    /**
     * Returns the 0-based index of the current page, not the 1-based value given to
     * setWizardProgress.
     */
    public int getWizardProgress() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /* Updates the dot indicator current progress.*/
    @Override
    public void onPageSelected(int position) {
        // Only the selected page's dot turns yellow and no dot is reset, so every page visited
        // keeps its yellow dot.
        switch (position) {
            case 0:
                dotone.setBackground(getResources().getDrawable(R.drawable.circle_yellow_dot_indicator));
                break;
            case 1:
                dottwo.setBackground(getResources().getDrawable(R.drawable.circle_yellow_dot_indicator));
                break;
            case 2:
                dotthree.setBackground(getResources().getDrawable(R.drawable.circle_yellow_dot_indicator));
                break;
            case 3:
                dotfour.setBackground(getResources().getDrawable(R.drawable.circle_yellow_dot_indicator));
                break;
            case 4:
                dotfive.setBackground(getResources().getDrawable(R.drawable.circle_yellow_dot_indicator));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateView(List<Quiz> quizList) {
        llDotPanel.setVisibility(View.VISIBLE);
        this.quizList = quizList;
        // The adapter gets this fragment's child fragment manager and this fragment, then replaces
        // any earlier adapter.
        this.quizScreenSlidePagerAdapter = new QuizScreenSlidePagerAdapter(getChildFragmentManager(), quizList, this);
        viewPager.setAdapter(quizScreenSlidePagerAdapter);

        // A limit of 5 keeps every page (there are at most five) alive while paging, so pages
        // already answered are not destroyed and recreated.
        viewPager.setOffscreenPageLimit(5);
        showPagesIndicator();
    }
}
