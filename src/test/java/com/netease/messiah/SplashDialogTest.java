/*
 * Checks the splash dialog that the activity shows at start. The patch texts reach it through
 * MessiahNativeActivity.ShowPatcherHintRunnable and ShowPatcherRepairRunnable, and the dialog is
 * rebuilt when the display size changes. removeEngineSplash ends both updates and rebuilds. The
 * display size is set before the activity starts, and rotate changes it afterwards and calls
 * onConfigurationChanged directly.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivity;
import com.netease.tx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SplashDialogTest {
    private MessiahNativeActivity activity;

    @Before
    public void setUp() {
        Engine.reset();
        // This runs before activity setup so the first splash is laid out for a height of 1200,
        // which assertTexts expects.
        screen(1600, 1200);
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
    }

    private static void screen(int w, int h) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(w);
        display.setRealHeight(h);
    }

    private void rotate(int w, int h) {
        screen(w, h);
        // The current configuration is copied and forced to landscape, so only the display size
        // decides whether the splash is rebuilt.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(config);
    }

    private void patcher(String tip, String progress, String repair) {
        // The test thread is the UI thread here, so runOnUiThread runs both runnables at once.
        activity.runOnUiThread(new MessiahNativeActivity.ShowPatcherHintRunnable(tip, progress));
        activity.runOnUiThread(new MessiahNativeActivity.ShowPatcherRepairRunnable(repair));
    }

    private static void assertTexts(Dialog d, String tip, String progress, String repair, int imageHeight) {
        TextView tipView = d.findViewById(R.id.patchtip);
        assertEquals(tip, tipView.getText().toString());
        assertEquals(progress, ((TextView) d.findViewById(R.id.patchprogress)).getText().toString());
        assertEquals(repair, ((TextView) d.findViewById(R.id.patchrepair)).getText().toString());
        // The tip sits at 65% of the image height, so 1200 gives a top margin of 780 and 1080
        // gives 702.
        assertEquals((int) (imageHeight * 0.65), ((RelativeLayout.LayoutParams) tipView.getLayoutParams()).topMargin);
    }

    @Test
    public void splashShowsPatchTextsUntilRemovedThenHintsDoNothing() {
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog);
        assertTrue(splash.isShowing());
        patcher("Updating", "42%", "Repair");
        assertTexts(splash, "Updating", "42%", "Repair", 1200);

        Platform.getInstance().removeEngineSplash();
        assertFalse(splash.isShowing());
        // After removal, hints must not touch the texts of the dismissed dialog.
        patcher("Later", "99%", "Again");
        assertTexts(splash, "Updating", "42%", "Repair", 1200);
        rotate(2400, 1080);
        // A size change after removal must not bring a new dialog back either.
        assertSame(splash, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sizeChangeRebuildsTheSplashWithTheLastHintAndRepairText() {
        Dialog splash = ShadowDialog.getLatestDialog();
        patcher("Checking", "10%", "Repair");
        patcher("Updating", "42%", "Repair files");
        // The size matches the one at start, so the dialog is kept.
        rotate(1600, 1200);
        assertSame(splash, ShadowDialog.getLatestDialog());

        rotate(2400, 1080);
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertNotSame(splash, rebuilt);
        assertFalse(splash.isShowing());
        assertTrue(rebuilt.isShowing());
        // The rebuilt dialog shows only the latest hint and repair texts, laid out for the new
        // height.
        assertTexts(rebuilt, "Updating", "42%", "Repair files", 1080);
    }

    @Test
    public void logoFormShowsTheImageOnlyAndStaysSoOnRebuild() {
        Platform.getInstance().removeEngineSplash();
        // The logo form shows img_splash without the patch text views, so hints have nowhere to
        // go.
        SplashDialog.showSplash(activity, R.drawable.splash, true);
        Dialog logo = ShadowDialog.getLatestDialog();
        assertTrue(logo.isShowing());
        assertNotNull(logo.findViewById(R.id.img_splash));
        assertNull(logo.findViewById(R.id.patchtip));
        patcher("Updating", "42%", "Repair");

        rotate(2400, 1080);
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertNotSame(logo, rebuilt);
        assertTrue(rebuilt.isShowing());
        // Rebuilding keeps the logo form.
        assertNull(rebuilt.findViewById(R.id.patchtip));
    }
}
