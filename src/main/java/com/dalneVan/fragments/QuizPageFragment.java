/*
 * Shows one quiz question with four options from the Quiz in the fragment arguments and grades the
 * user's first pick. The pick can come from a radio button or from a tap on its row. It marks a
 * wrong pick and the right answer in colour, then locks the page and reports back to the parent
 * QuizFragment. setQuizFragment must be called before the user picks, because grading calls into
 * the parent without a null check. A correct pick asks the parent to record the score and, one
 * second later, to move to the next page. When the parent's progress reads 4, a score dialog
 * appears, and closing it may show the interstitial loaded in init.
 */
package com.dalneVan.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Quiz;

public class QuizPageFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private TextView txtWord;
    /**
     * The row containers are larger tap targets; onClick maps each row to its radio button, which
     * then goes through the same grading path.
     */
    private LinearLayout llRowOneContainer, llRowTwoContainer, llRowThreeContainer, llRowFourContainer;
    private RadioButton rbAnswerOne, rbAnswerTwo, rbAnswerThree, rbAnswerFour;
    /**
     * Loaded from the arguments in init; its getAnswer value is compared with positions 1 to 4
     * when grading and when marking the right option.
     */
    private Quiz quiz;
    /**
     * Set on the first checked-change and reset only with a new view, so only the first pick on
     * the page's view is graded.
     * The setChecked(false) calls made while grading fire onCheckedChanged again, and this flag
     * makes those calls return immediately.
     */
    private boolean isAnswered = false;
    /**
     * Parent pager; grading calls enableNextPage, getWizardProgress, updateQuizScore, setPage and
     * getQuizScore on it.
     */
    private QuizFragment quizFragment;
    /**
     * Cached from KozaApplication in init; showCorrectAnswer reuses the native typeface to bold
     * the right option.
     */
    private Typeface gujaratiTypeface = null;
    private Typeface avenirLightTypeface = null;
    private Typeface avenirMediumTypeface = null;
    /**
     * Counts correct answers on this page only; isAnswered lets it rise at most once per view, so
     * it is 0 or 1.
     */
    public int quizScore = 0;

    /**
     * A new interstitial is created and loaded for each view, and it is shown only when the final
     * score dialog is dismissed.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_page, container, false);
        init(view);
        return view;
    }

    public void setQuizFragment(QuizFragment quizFragment) {
        this.quizFragment = quizFragment;
    }

    private void init(View view) {
        // Reset each time the view is created, so a page counts at most one correct answer per
        // view, and the new, unmarked view takes a pick.
        quizScore = 0;
        isAnswered = false;

        // A fresh ad object per view creation, so a recreated page starts its own ad request.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_admob_id));

        AdRequest.Builder adRequest = new AdRequest.Builder();
        // Registers every id in Utils.admobDeviceIds as a test device before the request is built.
        for (int i = 0; i < Utils.admobDeviceIds.size(); i++) {
            adRequest.addTestDevice(Utils.admobDeviceIds.get(i));
        }
        mInterstitialAd.loadAd(adRequest.build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Utils.interstitial_count is shared by all pages, and the dismiss handler below
                // checks it to limit how many interstitials open.
                Utils.interstitial_count++;
            }
        });

        txtWord = (TextView) view.findViewById(R.id.txtWord);
        txtWord.setTypeface(KozaApplication.getAvenirMediumTypeFace(), Typeface.BOLD);

        llRowOneContainer = (LinearLayout) view.findViewById(R.id.llRowOneContainer);
        llRowTwoContainer = (LinearLayout) view.findViewById(R.id.llRowTwoContainer);
        llRowThreeContainer = (LinearLayout) view.findViewById(R.id.llRowThreeContainer);
        llRowFourContainer = (LinearLayout) view.findViewById(R.id.llRowFourContainer);

        rbAnswerOne = (RadioButton) view.findViewById(R.id.rbAnswerOne);
        rbAnswerTwo = (RadioButton) view.findViewById(R.id.rbAnswerTwo);
        rbAnswerThree = (RadioButton) view.findViewById(R.id.rbAnswerThree);
        rbAnswerFour = (RadioButton) view.findViewById(R.id.rbAnswerFour);

        llRowOneContainer.setOnClickListener(this);
        llRowTwoContainer.setOnClickListener(this);
        llRowThreeContainer.setOnClickListener(this);
        llRowFourContainer.setOnClickListener(this);

        rbAnswerOne.setOnCheckedChangeListener(this);
        rbAnswerTwo.setOnCheckedChangeListener(this);
        rbAnswerThree.setOnCheckedChangeListener(this);
        rbAnswerFour.setOnCheckedChangeListener(this);

        gujaratiTypeface = KozaApplication.getNativeTypeFace();
        avenirLightTypeface = KozaApplication.getAvenirLightTypeFace();
        avenirMediumTypeface = KozaApplication.getAvenirMediumTypeFace();

        // apply styles
        txtWord.setTypeface(avenirMediumTypeface);

        rbAnswerOne.setTypeface(gujaratiTypeface);
        rbAnswerTwo.setTypeface(gujaratiTypeface);
        rbAnswerThree.setTypeface(gujaratiTypeface);
        rbAnswerFour.setTypeface(gujaratiTypeface);

        // With no arguments or no quiz, the texts keep their layout defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            quiz = (Quiz) bundle.get(Utils.KEY_INTENT_QUIZ);
            if (quiz != null) {
                // one time initialization
                txtWord.setText(quiz.getQuestion());
                rbAnswerOne.setText(quiz.getOption1());
                rbAnswerTwo.setText(quiz.getOption2());
                rbAnswerThree.setText(quiz.getOption3());
                rbAnswerFour.setText(quiz.getOption4());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        // Only the first checked-change on this view gets past this check; grading then happens
        // only if that event is a check, not an uncheck.
        if (!isAnswered) {
            isAnswered = true;
            boolean isCorrectlyAnswered = true;
            // Clears the row backgrounds before the result is drawn.
            llRowOneContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            llRowTwoContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            llRowThreeContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            llRowFourContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            // Called for right and wrong picks alike, so any answer unlocks the next page.
            quizFragment.enableNextPage();

            if (compoundButton.isChecked()) {
                // Each branch unchecks the other three options, so only the pick stays checked,
                // and colours the pick as wrong when its position differs from quiz.getAnswer().
                // An id that is not option one, two or three falls to the option-four branch.
                if (compoundButton.getId() == R.id.rbAnswerOne) {
                    rbAnswerTwo.setChecked(false);
                    rbAnswerThree.setChecked(false);
                    rbAnswerFour.setChecked(false);

                    if (quiz.getAnswer() != 1) {
                        isCorrectlyAnswered = false;
                        rbAnswerOne.setTextColor(getResources().getColor(R.color.false_answer_color));
                    }
                } else if (compoundButton.getId() == R.id.rbAnswerTwo) {
                    rbAnswerOne.setChecked(false);
                    rbAnswerThree.setChecked(false);
                    rbAnswerFour.setChecked(false);

                    if (quiz.getAnswer() != 2) {
                        isCorrectlyAnswered = false;
                        rbAnswerTwo.setTextColor(getResources().getColor(R.color.false_answer_color));
                    }
                } else if (compoundButton.getId() == R.id.rbAnswerThree) {
                    rbAnswerOne.setChecked(false);
                    rbAnswerTwo.setChecked(false);
                    rbAnswerFour.setChecked(false);

                    if (quiz.getAnswer() != 3) {
                        isCorrectlyAnswered = false;
                        rbAnswerThree.setTextColor(getResources().getColor(R.color.false_answer_color));
                    }
                } else {
                    rbAnswerTwo.setChecked(false);
                    rbAnswerThree.setChecked(false);
                    rbAnswerOne.setChecked(false);

                    if (quiz.getAnswer() != 4) {
                        isCorrectlyAnswered = false;
                        rbAnswerFour.setTextColor(getResources().getColor(R.color.false_answer_color));
                    }
                }

                // Worked case: on page 2 a correct pick calls updateQuizScore(2) and, 1000 ms
                // later, setPage(3). nextPage is captured now, so later progress changes do not
                // move the target. A wrong pick does not advance on its own.
                if (isCorrectlyAnswered) {
                    quizScore++;

                    final int currentPage = quizFragment.getWizardProgress();
                    final int nextPage = currentPage + 1;

                    quizFragment.updateQuizScore(currentPage);

                    // The Handler binds to the looper of the thread that creates it; this listener
                    // runs on the UI thread, so setPage runs there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quizFragment.setPage(nextPage);
                        }
                    }, 1000);
                }

                // Runs after the wrong-answer colouring, so the right option is marked whether or
                // not the pick was correct.
                showCorrectAnswer(quiz.getAnswer());
                // Removes the row listeners and disables the radios, so the locked page cannot
                // change its visible choice.
                llRowOneContainer.setOnClickListener(null);
                llRowTwoContainer.setOnClickListener(null);
                llRowThreeContainer.setOnClickListener(null);
                llRowFourContainer.setOnClickListener(null);
                rbAnswerOne.setEnabled(false);
                rbAnswerTwo.setEnabled(false);
                rbAnswerThree.setEnabled(false);
                rbAnswerFour.setEnabled(false);

                Log.i("KOZA", "Quiz Progress = " + quizFragment.getWizardProgress());
                // setPage for a correct pick is only posted, so this still reads the current page
                // number, not the next one.
                if( quizFragment.getWizardProgress() == 4) {
                    Log.i("KOZA", "Quiz Completed");
                    new MaterialDialog.Builder(getContext())
                            .title("Quiz")
                            .content("You scored " + quizFragment.getQuizScore() + " out of 5")
                            .positiveText("Ok")
                            .backgroundColorRes(R.color.md_divider_white)
                            .show()
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // The ad shows only if it finished loading and fewer than 4
                                    // interstitial opens have been counted in
                                    // Utils.interstitial_count.
                                    if (mInterstitialAd.isLoaded() && Utils.interstitial_count < 4) {
                                        mInterstitialAd.show();
                                    }
                                }
                            });

                }
            }
        }
    }

    /**
     * Colours and bolds the option at rowNumber 1 to 4; any other value leaves every option
     * unchanged.
     */
    private void showCorrectAnswer(int rowNumber) {
        switch (rowNumber) {
            case 1:
                rbAnswerOne.setTextColor(getResources().getColor(R.color.true_answer_color));
                rbAnswerOne.setTypeface(gujaratiTypeface, Typeface.BOLD);
                break;

            case 2:
                rbAnswerTwo.setTextColor(getResources().getColor(R.color.true_answer_color));
                rbAnswerTwo.setTypeface(gujaratiTypeface, Typeface.BOLD);
                break;

            case 3:
                rbAnswerThree.setTextColor(getResources().getColor(R.color.true_answer_color));
                rbAnswerThree.setTypeface(gujaratiTypeface, Typeface.BOLD);
                break;

            case 4:
                rbAnswerFour.setTextColor(getResources().getColor(R.color.true_answer_color));
                rbAnswerFour.setTypeface(gujaratiTypeface, Typeface.BOLD);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llRowOneContainer) {
            rbAnswerOne.setChecked(true);
        } else if (view.getId() == R.id.llRowTwoContainer) {
            rbAnswerTwo.setChecked(true);
        } else if (view.getId() == R.id.llRowThreeContainer) {
            rbAnswerThree.setChecked(true);
        } else {
            rbAnswerFour.setChecked(true);
        }
    }
}
