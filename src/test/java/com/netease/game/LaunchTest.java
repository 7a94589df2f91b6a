/*
 * Launches MessiahNativeActivity under Robolectric and checks what a launch must leave behind.
 * Every bridge singleton must exist, and each class, the activity included, must register with
 * Engine exactly once. A SplashDialog must be showing and the window must keep the screen on. A
 * light-sensor listener must exist only while the activity is resumed.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Font;
import com.netease.messiah.InsightAR;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.Record;
import com.netease.messiah.Social;
import com.netease.messiah.Sound;
import com.netease.messiah.SplashDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        // The assertions count recorded engine calls, so each test starts from a reset Engine;
        // calls left over from another test would push the registration counts above one.
        Engine.reset();
    }

    @Test
    public void launchMakesEveryBridgeShowsSplashAndFollowsTheLightSensor() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sm);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The light sensor is added before the activity is built, so it already exists when setup
        // registers the activity's listener.
        sensors.addSensor(light);

        // setup() drives the activity through create, start and resume, which is where the
        // bridges, the splash and the sensor listener are expected to appear.
        ActivityController<MessiahNativeActivity> controller = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        MessiahNativeActivity activity = controller.get();

        Object[] bridges = {Channel.getInstance(), Dump.getInstance(), Font.getInstance(), Platform.getInstance(),
                CCChat.getInstance(), CCLive.getInstance(), Photo.getInstance(), Sound.getInstance(),
                Social.getInstance(), Push.getInstance(), InsightAR.getInstance(), Record.getInstance()};
        for (Object bridge : bridges) {
            assertNotNull(bridge);
        }
        // There are thirteen names for twelve bridges because the activity registers its own class
        // too. The name doubles as the failure message, so a failed count names the class.
        for (String cls : new String[] {"MessiahNativeActivity", "Channel", "Dump", "Font", "Platform", "CCChat",
                "CCLive", "Photo", "Sound", "Social", "Push", "InsightAR", "Record"}) {
            assertEquals(cls, 1, Engine.calls(cls + ".NativeRegisterClass").size());
        }

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog);
        assertTrue(splash.isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Pausing must remove the listener and resuming must add it back, so the sensor is only
        // listened to while the activity is resumed.
        assertTrue(sensors.hasListener(activity, light));
        controller.pause();
        assertFalse(sensors.hasListener(activity, light));
        controller.resume();
        assertTrue(sensors.hasListener(activity, light));
    }
}
