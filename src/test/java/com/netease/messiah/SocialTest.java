/*
 * Calls Social.getInstance() for sharing and for installed-app checks, and reads each outcome from
 * the three arguments of the Social.NativeOnShareEnd calls recorded by the engine stub. Packages
 * installed through the shadow PackageManager decide which channels count as present. One test
 * uses reflection to swap the SdkMgr singleton for an SdkUC subclass that records each ShareInfo
 * before sharing it.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.SdkUC;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private Activity activity;
    private Social social;

    @Before
    public void setUp() {
        Engine.reset();
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        social = Social.getInstance();
    }

    private static List<Engine.Call> shareEnds() {
        return Engine.calls("Social.NativeOnShareEnd");
    }

    @Test
    public void shareToFriendReachesChannelOrIsRejected() {
        social.shareToFriend(Social.SOCIAL_WHATSAPP, "t", "m", "", "", "", false);
        // shareToFriend refuses WHATSAPP at once, with code 999 and a fixed message.
        assertEquals(Arrays.asList(Social.SOCIAL_WHATSAPP, 999, "Do not support such share platform"),
                Arrays.asList(shareEnds().get(0).args));

        social.shareToFriend(Social.SOCIAL_WEIXIN, "t", "m", null, null, "http://localhost/x", true);
        // While the channel's app is absent, the SDK's callback message is forwarded as the reason
        // with code -1.
        String reason = SdkMgr.getInst().getPropStr("NT_CALLBACK_MESSAGE");
        assertTrue(reason.contains("Weixin"));
        assertEquals(Arrays.asList(0, -1, reason), Arrays.asList(shareEnds().get(1).args));

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing the package the channel checks for turns the same share into code 0 with an
        // empty message.
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        social.shareToFriend(Social.SOCIAL_WEIXIN, "t", "m", null, null, "http://localhost/x", true);
        assertEquals(Arrays.asList(0, 0, ""), Arrays.asList(shareEnds().get(2).args));
    }

    @Test
    public void imagePathIsScaledForThumbAndShare() throws Exception {
        final ShareInfo[] shared = new ShareInfo[1];
        SdkUC spy = new SdkUC(activity) {
            @Override
            public void ntShare(ShareInfo info) {
                shared[0] = info;
                super.ntShare(info);
            }
        };
        // The spy reports share results to social, so each ntShare still ends in a
        // NativeOnShareEnd.
        spy.setShareListener(social, 1);
        Field inst = SdkMgr.class.getDeclaredField("inst");
        inst.setAccessible(true);
        // The static field inst is replaced so that SdkMgr.getInst() inside Social returns the
        // spy.
        inst.set(null, spy);

        File file = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 2560×1440 PNG on disk gives known sizes to trace through the scaling.
            Bitmap.createBitmap(2560, 1440, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        social.shareToFriend(Social.SOCIAL_WEIXIN, "t", "m", file.getPath(), "", "", false);
        // The thumb is 150 wide, and its height keeps the ratio: 1440×150/2560 = 84.375, truncated
        // to 84.
        assertEquals(150, shared[0].getShareThumb().getWidth());
        assertEquals(84, shared[0].getShareThumb().getHeight());
        // The shared bitmap is expected at half size, 1280×720.
        assertEquals(1280, shared[0].getShareBitmap().getWidth());
        assertEquals(720, shared[0].getShareBitmap().getHeight());

        // With a link on SINA_WEIBO only the thumb is attached, and the full bitmap stays null.
        social.shareToFriend(Social.SOCIAL_SINA_WEIBO, "t", "m", file.getPath(), "", "http://localhost/x", false);
        assertNull(shared[0].getShareBitmap());
        assertEquals(150, shared[0].getShareThumb().getWidth());
        // Both shares ended through the spy's listener, which gives two share-end calls.
        assertEquals(2, shareEnds().size());
    }

    @Test
    public void lineGameShareNeedsEveryRequiredKey() {
        // The JSON lacks linkTextMsgVal and the closing brace, so each case appends what it needs.
        String json = "{\"templateId\":\"t1\",\"userId\":\"u1\",\"textMsgKey\":\"k\",\"textMsgVal\":\"v\","
                + "\"subTextMsgKey\":\"sk\",\"subTextMsgVal\":\"sv\",\"linkTextMsgKey\":\"lk\"";
        social.share(Social.SOCIAL_LINE_GAME, json + "}");
        // A missing required key or invalid JSON is dropped silently, with no share end.
        social.share(Social.SOCIAL_LINE_GAME, "not json");
        assertTrue(shareEnds().isEmpty());
        social.share(Social.SOCIAL_LINE_GAME, json + ",\"linkTextMsgVal\":\"lv\"}");
        assertEquals(1, shareEnds().size());
        // Once every key is present, the share runs and the test expects it to end with code -1.
        assertEquals(-1, shareEnds().get(0).arg(1));
    }

    @Test
    public void hasSharePlatformInstalledFollowsInstalledPackages() {
        assertFalse(social.hasSharePlatformInstalled(Social.SOCIAL_WEIXIN));
        assertFalse(social.hasSharePlatformInstalled(Social.SOCIAL_FACEBOOK));
        for (String pkg : new String[] {"com.tencent.mm", "com.facebook.katana", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertTrue(social.hasSharePlatformInstalled(Social.SOCIAL_WEIXIN));
        assertTrue(social.hasSharePlatformInstalled(Social.SOCIAL_FACEBOOK));
        // QQ's package is not installed, and WHATSAPP stays false even though com.whatsapp is
        // installed.
        assertFalse(social.hasSharePlatformInstalled(Social.SOCIAL_QQ));
        assertFalse(social.hasSharePlatformInstalled(Social.SOCIAL_WHATSAPP));
    }
}
