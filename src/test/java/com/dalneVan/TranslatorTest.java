/*
 * Drives the translator screen, which is reached through the drawer of the main activity. Typing
 * updates a character count. Search fills the translation and shows the separator and the copy and
 * share options. Copy puts the translation on the clipboard and shows a toast, and share starts a
 * chooser that carries the input and the translation. Whitespace-only input sends no request. A
 * failed request clears the translation, hides the options and shows a toast.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.helpers.models.Translate;
import com.dalneVan.helpers.networks.ApplicationAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TranslatorTest extends AppTestBase {

    private MainActivity translator() throws Exception {
        MainActivity main = startApp();
        // Drawer position 3 opens the translator; the view argument is not used here, and the idle
        // lets the screen switch finish before the tests look it up.
        main.onDrawerItemSelected(null, 3);
        idle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void typedTextIsTranslatedWordByWordThenCopiedAndShared() throws Exception {
        MainActivity main = translator();
        ((EditText) main.findViewById(R.id.txtWord)).setText("Good day friend");
        // The count includes the two spaces: 4 + 1 + 3 + 1 + 6 = 15.
        assertEquals("15 characters", text(main, R.id.txtCharCounts));

        main.findViewById(R.id.btnSearch).performClick();
        // The translation arrives from a request off the main thread, so the test polls until the
        // text view is filled.
        await("translation", () -> !text(main, R.id.txtTranslation).isEmpty());
        // Each input word becomes one output word, in the same order.
        assertEquals("સારું દિવસ મિત્ર", text(main, R.id.txtTranslation));
        assertEquals(View.VISIBLE, main.findViewById(R.id.saperator).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlOptionContainer).getVisibility());

        main.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("સારું દિવસ મિત્ર", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.toast_copied), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.ivShare).performClick();
        // The share goes out as a chooser, so the real share intent is the one wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Good day friend", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("સારું દિવસ મિત્ર", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void blankInputSendsNothingAndAFailedRequestClearsAndToasts() throws Exception {
        MainActivity main = translator();
        ((EditText) main.findViewById(R.id.txtWord)).setText("   ");
        main.findViewById(R.id.btnSearch).performClick();
        // Waiting and idling give a request time to start; a hidden progress bar and no toast show
        // that none was sent.
        Thread.sleep(300);
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // Nothing normally listens on port 9 of the loopback address, so this request fails. The
        // test expects that failure to reach the open translator screen.
        ApplicationAPI.callAPI("http://127.0.0.1:9/translate?text=x", 0, Translate.class, "TranslatorsFragment");
        await("failure toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.no_result_found), ShadowToast.getTextOfLatestToast());
        // The failure also clears the translation shown earlier and hides the copy and share
        // options again.
        assertEquals("", text(main, R.id.txtTranslation));
        assertEquals(View.GONE, main.findViewById(R.id.rlOptionContainer).getVisibility());
    }
}
