// The start: the host's part of a launch under Robolectric, with the engine's stand-in.
package stub.engine;

import com.netease.game.MessiahNativeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the host's part of a launch (create, start, resume of MessiahNativeActivity
 * under Robolectric, with the engine's stand-in) and prints what the engine received. Run by the
 * README's start command; surefire does not pick it up by default. The activity is never
 * destroyed: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        ActivityController<MessiahNativeActivity> controller =
                Robolectric.buildActivity(MessiahNativeActivity.class).create().start().resume();
        controller.visible();
        System.out.println("=== The engine's log of the launch ===");
        System.out.print(Engine.dump());
    }
}
