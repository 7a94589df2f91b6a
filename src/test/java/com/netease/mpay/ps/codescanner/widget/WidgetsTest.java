/*
 * Checks the library's dialogs on a plain Activity. Each test opens one through Alerters,
 * AlerterDialog or TextProgressDialog and reads it back as ShadowDialog's latest dialog. It then
 * checks texts, which buttons are visible, button backgrounds, and what clicks and cancel() do.
 * Dialog.cancel delivers its cancel message through the main looper, so the cancel tests idle the
 * looper before counting.
 */
package com.netease.mpay.ps.codescanner.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.ps.codescanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * View ids in the alert layout that both Alerters and AlerterDialog fill; LINE is the divider
     * seen only when both buttons are.
     */
    private static final int TITLE = R.id.netease_mpay_ps_codescanner__alert_title;
    private static final int MESSAGE = R.id.netease_mpay_ps_codescanner__alert_message;
    private static final int POSITIVE = R.id.netease_mpay_ps_codescanner__alert_positive;
    private static final int NEGATIVE = R.id.netease_mpay_ps_codescanner__alert_negative;
    private static final int LINE = R.id.netease_mpay_ps_codescanner__button_dividing_line;

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private static boolean shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Robolectric records the resource a drawable was created from, so this gives the background
     * resource id of the view.
     */
    private static int backgroundRes(Dialog d, int id) {
        return shadowOf(d.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void alertWithTwoButtonsRunsClickedListenerAndDismisses() {
        int[] which = {0};
        DialogInterface.OnClickListener l = (dialog, w) -> which[0] = w;
        for (int button : new int[] {POSITIVE, NEGATIVE}) {
            // Eight-argument form: message, positive text and listener, negative text and
            // listener, cancelable, a null argument, and the title. Both buttons share one
            // listener, which records the which value.
            new Alerters(activity).alert("msg", "Yes", l, "No", l, true, null, "Title");
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("Title|msg|Yes|No", text(d, TITLE) + "|" + text(d, MESSAGE) + "|" + text(d, POSITIVE) + "|" + text(d, NEGATIVE));
            assertTrue(shown(d, POSITIVE) && shown(d, NEGATIVE) && shown(d, LINE));
            d.findViewById(button).performClick();
            // Positive reports BUTTON_POSITIVE and negative BUTTON_NEGATIVE, and either click
            // dismisses the dialog.
            assertEquals(button == POSITIVE ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE, which[0]);
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void alertWithOneButtonHidesTheOtherAndUsesSingleBackground() {
        int single = R.drawable.netease_mpay_ps_codescanner__alert_dialog_single_button;
        // No positive text: the positive button and divider are hidden and the negative button
        // takes the single-button background. Without a title, the attention string is shown. A
        // click dismisses even with a null listener.
        new Alerters(activity).alert("msg", null, null, "Close", null, false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.netease_mpay_ps_codescanner__attention), text(d, TITLE));
        assertFalse(shown(d, POSITIVE) || shown(d, LINE));
        assertTrue(shown(d, NEGATIVE));
        assertEquals(single, backgroundRes(d, NEGATIVE));
        d.findViewById(NEGATIVE).performClick();
        assertFalse(d.isShowing());

        // The mirror case: no negative text hides the negative button and divider.
        new Alerters(activity).alert("msg", "Go", null, null, null, false);
        d = ShadowDialog.getLatestDialog();
        assertFalse(shown(d, NEGATIVE) || shown(d, LINE));
        assertEquals(single, backgroundRes(d, POSITIVE));
    }

    @Test
    public void alertCancelHandlerRunsOnlyWhenCancelable() {
        int[] cancels = {0};
        // cancels is kept across both passes, so the non-cancelable pass must leave it at 0 and
        // the cancelable pass raise it to 1. A button click never counts, and cancel() is called
        // directly even on the non-cancelable alert.
        for (boolean cancelable : new boolean[] {false, true}) {
            new Alerters(activity).alert("msg", "Yes", null, "No", null, cancelable, () -> cancels[0]++);
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(POSITIVE).performClick();
            assertEquals(0, cancels[0]);
            new Alerters(activity).alert("msg", "Yes", null, "No", null, cancelable, () -> cancels[0]++);
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cancelable ? 1 : 0, cancels[0]);
        }
    }

    @Test
    public void alerterDialogShowsOnlyConfirmAndChangesWidth() {
        boolean[] confirmed = {false};
        AlerterDialog alerter = new AlerterDialog(activity, "T", "M", "Got it", () -> confirmed[0] = true, false);
        alerter.show();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("T|M|Got it", text(d, TITLE) + "|" + text(d, MESSAGE) + "|" + text(d, NEGATIVE));
        assertTrue(shown(d, NEGATIVE));
        assertFalse(shown(d, POSITIVE) || shown(d, LINE));

        View root = d.findViewById(R.id.netease_mpay_ps_codescanner__login_alert_dialog);
        int height = root.getLayoutParams().height;
        // A width of 600 is applied while the 0 height leaves the height as it was.
        alerter.changeLayoutParams(600, 0);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        assertEquals(600, lp.width);
        assertEquals(height, lp.height);

        // The lone confirm button uses the negative id; clicking it dismisses the dialog and runs
        // the callback.
        d.findViewById(NEGATIVE).performClick();
        assertFalse(d.isShowing());
        assertTrue(confirmed[0]);
    }

    @Test
    public void progressDialogSetsMessageAndCancelListenerOnlyWhenCancelable() {
        int[] cancels = {0};
        // Same pattern as the alert cancel test: the count is still 0 after the non-cancelable
        // pass and reaches 1 after the cancelable one.
        for (boolean cancelable : new boolean[] {false, true}) {
            TextProgressDialog p = TextProgressDialog.newInstance(activity,
                    R.layout.netease_mpay_ps_codescanner__login_progress_dialog,
                    R.id.netease_mpay_ps_codescanner__login_text, "Loading", cancelable, dialog -> cancels[0]++);
            p.show();
            assertEquals("Loading", text(p, R.id.netease_mpay_ps_codescanner__login_text));
            p.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cancelable ? 1 : 0, cancels[0]);
        }
    }
}
