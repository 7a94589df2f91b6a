// Stand-in for the social apps' SDKs behind the share channels (Weibo, Weixin, Yixin, QQ,
// Facebook, Twitter, Messenger, LINE), which are not here: a share is handed to the platform's
// app when that app is installed. Sign-in (the Facebook token request) gets no stand-in.
package stub.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.ShareInfo;

import java.util.HashMap;
import java.util.Map;

public final class SharePlatforms {
    /** The package of each platform's app. */
    private static final Map<String, String> PACKAGES = new HashMap<String, String>();
    /** The platform behind each share channel. */
    private static final Map<Integer, String> CHANNELS = new HashMap<Integer, String>();

    static {
        platform("Weibo", "com.sina.weibo", 100);
        platform("Weixin", "com.tencent.mm", 101, 102);
        platform("Yixin", "im.yixin", 103, 104);
        platform("QQ", "com.tencent.mobileqq", 105, 106);
        platform("Facebook", "com.facebook.katana", 108);
        platform("Twitter", "com.twitter.android", 111);
        platform("Messenger", "com.facebook.orca", 115);
        platform("LINE", "jp.naver.line.android", 300);
    }

    private SharePlatforms() {
    }

    private static void platform(String name, String pkg, int... channels) {
        PACKAGES.put(name, pkg);
        for (int channel : channels) {
            CHANNELS.put(channel, name);
        }
    }

    /** Whether the app of the named platform is installed. */
    public static boolean isInstalled(Context ctx, String name) {
        String pkg = PACKAGES.get(name);
        if (pkg == null) {
            return false;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the share to the app of its channel's platform: null when handed on, else the reason it was not. */
    public static String share(Context ctx, ShareInfo info) {
        String name = CHANNELS.get(info.getShareChannel());
        if (name == null) {
            return "no share platform has channel " + info.getShareChannel();
        }
        if ("TYPE_GET_RTMP".equals(info.getType())) {
            return name + " sign-in is not available";
        }
        if (!isInstalled(ctx, name)) {
            return name + " is not installed";
        }
        String text = info.getLink() == null ? info.getText()
                : info.getText() == null ? info.getLink() : info.getText() + " " + info.getLink();
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGES.get(name)).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, info.getTitle()).putExtra(Intent.EXTRA_TEXT, text);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return name + " takes no share";
        }
        return null;
    }
}
