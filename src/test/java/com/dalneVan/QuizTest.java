/*
 * Tests the quiz screen opened from drawer position 1. Each page is a child fragment of the
 * fragment tagged QuizFragment and carries its Quiz as a serialized argument. The tests answer by
 * clicking option rows, advance the main looper past the delay that follows an answer, and check
 * the pager's page count. They also check the score text, the colours of the answers and the final
 * score dialog.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.helpers.models.Quiz;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QuizTest extends AppTestBase {

    /**
     * Option rows and their radio buttons, indexed by option number minus one.
     */
    private static final int[] ROWS = {R.id.llRowOneContainer, R.id.llRowTwoContainer, R.id.llRowThreeContainer, R.id.llRowFourContainer};
    private static final int[] ANSWERS = {R.id.rbAnswerOne, R.id.rbAnswerTwo, R.id.rbAnswerThree, R.id.rbAnswerFour};

    private static Fragment page(MainActivity main, int index) {
        Fragment quiz = main.getSupportFragmentManager().findFragmentByTag("QuizFragment");
        return quiz.getChildFragmentManager().getFragments().get(index);
    }

    /**
     * Reads back the Quiz stored under the argument key the page was created with.
     */
    private static Quiz quiz(Fragment page) {
        return (Quiz) page.getArguments().getSerializable("com.koza.bengali.QUIZ");
    }

    /**
     * number is 1-based, the same as Quiz.getAnswer.
     */
    private static String option(Quiz quiz, int number) {
        return new String[] {quiz.getOption1(), quiz.getOption2(), quiz.getOption3(), quiz.getOption4()}[number - 1];
    }

    /**
     * Clicks the whole option row, not only its radio button.
     */
    private static void answer(Fragment page, int number) {
        page.getView().findViewById(ROWS[number - 1]).performClick();
        idle();
    }

    @Test
    public void fivePagesUnlockAsAnsweredAndTheLastOpensTheScoreDialog() throws Exception {
        MainActivity main = startApp();
        main.onDrawerItemSelected(null, 1);
        idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Only the first page exists before any question has been answered.
        assertEquals(1, pager.getAdapter().getCount());

        for (int i = 0; i < 5; i++) {
            Quiz quiz = quiz(page(main, i));
            assertEquals(quiz.getQuestion(), ((TextView) page(main, i).getView().findViewById(R.id.txtWord)).getText().toString());
            int answer = quiz.getAnswer();
            // On the third page (i == 2) the option after the right one is chosen, wrapping 4 to
            // 1; for example, an answer of 4 picks 1. One of five answers is therefore wrong, and
            // the score ends at 4/5.
            answer(page(main, i), i == 2 ? answer % 4 + 1 : answer);
            if (i == 2) {
                pager.setCurrentItem(3);
            }
            // Advancing the main looper by 1.1 seconds lets the delayed step after an answer add
            // the next page. The count stops at 5; for example, after i = 4, min(6, 5) gives 5.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals(Math.min(i + 2, 5), pager.getAdapter().getCount());
        }

        assertEquals("Score : 4/5", ((TextView) main.findViewById(R.id.txtScore)).getText().toString());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("You scored 4 out of 5", dialog.getContentView().getText().toString());
    }


    @Test
    public void aPageIsGradedOnceAndNoWrongOptionRepeatsTheRightMeaning() throws Exception {
        MainActivity main = startApp();
        DBHelper db = DBHelper.getInstance(main);
        // Deletes words w004 to w031 from the local database, leaving a small pool from which
        // options must still be built without repeating the right meaning.
        for (int id = 4; id <= 31; id++) {
            db.deleteWordByObjectId(String.format("w%03d", id));
        }
        // Starting the app again makes the quiz read the reduced database.
        main = startApp();
        main.onDrawerItemSelected(null, 1);
        idle();

        Fragment first = page(main, 0);
        Quiz quiz = quiz(first);
        answer(first, quiz.getAnswer());
        // A second click and a direct check of another radio button come after the page is graded.
        // Neither may change the score of 1/5 or re-enable the options.
        int other = quiz.getAnswer() % 4 + 1;
        answer(first, other);
        ((RadioButton) first.getView().findViewById(ANSWERS[other - 1])).setChecked(true);
        assertEquals("Score : 1/5", ((TextView) main.findViewById(R.id.txtScore)).getText().toString());
        assertFalse(first.getView().findViewById(ANSWERS[0]).isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Fragment second = page(main, 1);
        Quiz secondQuiz = quiz(second);
        // The same wrap-around picks a wrong option. Its text must turn the false colour, while
        // the right option turns the true colour and bold, and the score stays 1/5.
        int wrong = secondQuiz.getAnswer() % 4 + 1;
        answer(second, wrong);
        RadioButton picked = second.getView().findViewById(ANSWERS[wrong - 1]);
        RadioButton right = second.getView().findViewById(ANSWERS[secondQuiz.getAnswer() - 1]);
        assertEquals(main.getResources().getColor(R.color.false_answer_color), picked.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.true_answer_color), right.getCurrentTextColor());
        assertEquals(Typeface.BOLD, right.getTypeface().getStyle() & Typeface.BOLD);
        assertEquals("Score : 1/5", ((TextView) main.findViewById(R.id.txtScore)).getText().toString());

        // Every page created so far is checked: no option other than the answer may have the same
        // text as the right one.
        List<Fragment> pages = main.getSupportFragmentManager().findFragmentByTag("QuizFragment").getChildFragmentManager().getFragments();
        for (Fragment page : pages) {
            Quiz asked = quiz(page);
            for (int number = 1; number <= 4; number++) {
                if (number != asked.getAnswer()) {
                    assertNotEquals(asked.getQuestion(), option(asked, asked.getAnswer()), option(asked, number));
                }
            }
        }
    }
}
