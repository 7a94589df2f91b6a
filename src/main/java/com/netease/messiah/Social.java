/*
 * Bridges native game code to the share SDK. Native code calls shareToFriend or share with one of
 * the SOCIAL_* app constants, getSharePlatform turns that constant and the cycle flag into an SDK
 * channel number, and the filled ShareInfo goes to SdkMgr.ntShare on the activity's UI thread. The
 * SDK reports back through onShareFinished, which forwards a status to NativeOnShareEnd.
 * initialize must run before getInstance can return this object, and it registers the listener
 * once. Image files are decoded and shrunk here before sharing, and hasSharePlatformInstalled
 * reports whether the app behind a constant is present.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Social implements OnShareListener {
    /**
     * Channel number sent for SOCIAL_LINE_GAME; getSharePlatform returns it unchanged.
     */
    private static final int NT_SHARE_TYPE_LINE_GAME = 300;
    /**
     * Longest side, in pixels, a shared bitmap may keep; checkShareBitmap scales larger images
     * down to fit.
     */
    private static final int MAX_SHARE_SIZE = 1280;
    /**
     * Longest side, in pixels, of the thumbnail made by getThumbBitmap.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * App types passed in from native code; getSharePlatform maps each to an SDK channel, and a
     * result of 0 means the type cannot be shared.
     */
    public static final int SOCIAL_YIXIN = 1;
    public static final int SOCIAL_SINA_WEIBO = 2;
    public static final int SOCIAL_WEIXIN = 3;
    public static final int SOCIAL_FACEBOOK = 4;
    public static final int SOCIAL_TWITTER = 5;
    public static final int SOCIAL_FACEBOOK_MESSENGER = 6;
    public static final int SOCIAL_QQ = 7;
    public static final int SOCIAL_LINE = 8;
    public static final int SOCIAL_WHATSAPP = 9;
    public static final int SOCIAL_LINE_GAME = 10;

    private final String TAG = "Messiah Social";
    /**
     * Set only by initialize, so it stays null until then even though the constructor has run.
     */
    public static Social instance = null;
    /**
     * Guards initialize so the share listener is registered with SdkMgr only once per object.
     */
    private boolean m_is_init = false;
    private Activity m_context;

    // Native functions
    public static native void NativeRegisterClass();

    /**
     * Reports a share result to native code: the app type, an error code (0 success and -1 failure
     * from onShareFinished, 999 for an unsupported type) and a message.
     */
    public static native void NativeOnShareEnd(int apptype, int error_code, String message);

    static {
        // Load library
        System.loadLibrary("Game");
    }

    public Social(Activity context) {
        m_context = context;

        // Native registration happens in the constructor, before initialize, once for each object
        // created.
        NativeRegisterClass();
    }

    /**
     * get social
     *
     * @return
     */
    public static Social getInstance() {
        // Returns null until initialize has run; the null case is only logged.
        Log.d("Social", "getSocial");
        if (null == instance) {
            Log.d("Social", "instance is null");
        }
        return instance;
    }

    /**
     * initialize
     */
    public void initialize() {
        if (!m_is_init) {
            SdkMgr.getInst().setShareListener(this, 1);
            m_is_init = true;
            instance = this;
        }
    }

    /**
     * get share platform type
     * @param app_type
     * @param cycle
     */
    public int getSharePlatform(int app_type, boolean cycle) {
        // Types with no branch, such as SOCIAL_LINE and SOCIAL_WHATSAPP, keep 0, which
        // shareToFriend rejects. cycle only changes the result for YIXIN, WEIXIN and QQ; for
        // example SOCIAL_WEIXIN gives 102 with cycle and 101 without.
        int share_platform = 0;
        if (app_type == SOCIAL_YIXIN)
            share_platform = cycle ? 104 : 103;
        else if (app_type == SOCIAL_SINA_WEIBO)
            share_platform = 100;
        else if (app_type == SOCIAL_WEIXIN) {
            share_platform = cycle ? 102 : 101;
        } else if (app_type == SOCIAL_FACEBOOK)
            share_platform = 108;
        else if (app_type == SOCIAL_TWITTER)
            share_platform = 111;
        else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
            share_platform = 115;
        } else if (app_type == SOCIAL_QQ) {
            share_platform = cycle ? 106 : 105;
        } else if (app_type == SOCIAL_LINE_GAME) {
            share_platform = NT_SHARE_TYPE_LINE_GAME;
        }
        return share_platform;
    }

    /**
     * Makes a thumbnail whose longer side is at most THUMB_SIZE, keeping the aspect ratio; a null
     * input is returned as null.
     */
    private Bitmap getThumbBitmap(Bitmap bmp) {
        if (bmp == null) {
            Log.d(TAG, "thumb empty");
            return bmp;
        }
        int nWidth = bmp.getWidth();
        int nHeight = bmp.getHeight();
        // For a 600x300 image the ratio is 150/600 = 0.25, giving 150x75; images whose longer side
        // is 150 or less get a ratio of at least 1 and are returned as the same object.
        float ratio = THUMB_SIZE / (float) Math.max(nWidth, nHeight);
        if (ratio < 1f) {
            // The compound assignment truncates toward zero, so 75.9 becomes 75.
            nWidth *= ratio;
            nHeight *= ratio;
            return Bitmap.createScaledBitmap(bmp, nWidth, nHeight, true);
        }
        return bmp;
    }

    /**
     * Shrinks a bitmap so both sides fit within MAX_SHARE_SIZE, keeping the aspect ratio; null and
     * already small bitmaps are returned as they are.
     */
    private Bitmap checkShareBitmap(Bitmap bmp) {
        if (bmp != null) {
            int nWidth = bmp.getWidth();
            int nHeight = bmp.getHeight();
            // For 2560x1440 the ratios are 0.5 and about 0.89; the smaller, 0.5, gives 1280x720 so
            // both sides fit.
            float ratio = Math.min(MAX_SHARE_SIZE / (float) nWidth, MAX_SHARE_SIZE / (float) nHeight);
            if (ratio < 1f) {
                nWidth = (int) (nWidth * ratio);
                nHeight = (int) (nHeight * ratio);
                Bitmap retval = Bitmap.createScaledBitmap(bmp, nWidth, nHeight, false);
                // Once a scaled copy exists the input is recycled, so callers must not use the
                // original bitmap after this call.
                bmp.recycle();
                return retval;
            }
        }
        return bmp;
    }

    /**
     * fetch facebook token
     * @param app_type
     */
    public void fetchToken(int app_type) {
        // Only the Facebook type sends anything; other types return without a call.
        if (app_type == SOCIAL_FACEBOOK) {
            final int share_platform = getSharePlatform(app_type, false);
            final ShareInfo shareInfo = new ShareInfo();
            shareInfo.setShareChannel(share_platform);
            shareInfo.setType("TYPE_GET_RTMP");
            // The SDK call is posted to the UI thread, so this method returns before the request
            // is sent.
            m_context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SdkMgr.getInst().ntShare(shareInfo);
                }
            });
        }
    }

    /**
     * share to social software
     *
     * @param app_type     one of the SOCIAL_* constants
     * @param title        title of share content
     * @param message      content of share
     * @param image_path   share image path
     * @param image_url    share image url
     * @param link         share link
     * @param cycle        share effect(false-friends, true-friends circle)
     */
    public void shareToFriend(final int app_type, String title, String message, String image_path, String image_url, String link , boolean cycle) {
        int share_platform = getSharePlatform(app_type, cycle);
        // Unsupported types are reported to native code at once with error 999 and never reach the
        // SDK.
        if (share_platform == 0) {
            NativeOnShareEnd(app_type, 999, "Do not support such share platform");
            return;
        }

        Log.d(TAG, "app_type:" + String.valueOf(app_type));
        Log.d(TAG, "title:" + title);
        Log.d(TAG, "message:" + message);
        Log.d(TAG, "image_path:" + image_path);
        Log.d(TAG, "image_url:" + image_url);
        Log.d(TAG, "link:" + link);
        Log.d(TAG, "cycle:" + String.valueOf(cycle));
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(share_platform);
        // An empty string counts the same as null, so an empty path, URL or link is skipped.
        boolean bHaveImagePath = (image_path != null && !image_path.equals(""));
        boolean bHaveImageUrl  = (image_url != null && !image_url.equals(""));
        boolean bHaveLink      = (link != null && !link.equals(""));

        shareInfo.setTitle(title);
        shareInfo.setText(message);
        // The message fills both the text and the description fields.
        shareInfo.setDesc(message);

        if (app_type == SOCIAL_FACEBOOK)
            shareInfo.setShowShareDialog(true);

        if (bHaveImagePath) {
            Log.d(TAG, "deal with image path----");
            if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {
                // decodeFile gives null for an unreadable file; both helpers pass null through, so
                // a null bitmap and thumbnail can be set.
                Bitmap orig = BitmapFactory.decodeFile(image_path);
                // The thumbnail must be made before checkShareBitmap, because that call may
                // recycle orig, which the thumbnail is scaled from.
                Bitmap thumb = getThumbBitmap(orig);
                orig = checkShareBitmap(orig);
                // The full bitmap is attached only when no URL or link goes with it; the thumbnail
                // is attached either way.
                if (!bHaveImageUrl && !bHaveLink)
                    shareInfo.setShareBitmap(orig);
                shareInfo.setShareThumb(thumb);
            } else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                Bitmap orig = BitmapFactory.decodeFile(image_path);
                orig = checkShareBitmap(orig);
                // A local image becomes a TYPE_IMAGE share only with no URL or link; with either,
                // the blocks below set TYPE_LINK instead.
                if (!bHaveImageUrl && !bHaveLink) {
                    shareInfo.setShareBitmap(orig);
                    shareInfo.setType("TYPE_IMAGE");
                    shareInfo.setImage(image_path);
                }
            } else if (app_type==SOCIAL_TWITTER || app_type==SOCIAL_QQ) {
                // These types get the file path rather than a decoded bitmap.
                shareInfo.setImage(image_path);
            }
        }

        if (bHaveImageUrl) {
            Log.d(TAG, "deal with image url");
            // An image URL replaces any image path set above, since both go through setImage.
            shareInfo.setImage(image_url);
            if(app_type==SOCIAL_FACEBOOK||app_type==SOCIAL_FACEBOOK_MESSENGER)
                shareInfo.setType("TYPE_LINK");
        }

        if (bHaveLink) {
            shareInfo.setLink(link);
            if(app_type==SOCIAL_FACEBOOK||app_type==SOCIAL_FACEBOOK_MESSENGER)
                shareInfo.setType("TYPE_LINK");
        }

        // The result arrives later, through onShareFinished, not from this call.
        m_context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Social
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * share to social software (json string)
     * @param app_type
     * @param jsonstr
     */
    public void share(final int app_type, String jsonstr) {
        // Only SOCIAL_LINE_GAME is handled; any other type returns without sharing or calling
        // NativeOnShareEnd.
        if (app_type == SOCIAL_LINE_GAME) {
            Map<String,String> paramsMap = new HashMap<String, String>();
            try {
                JSONObject jsonObject=new JSONObject(jsonstr);
                Iterator<String> iterator=jsonObject.keys();
                String key = null;
                String value = null;

                while (iterator.hasNext()){
                    key=iterator.next();
                    // Every top-level value is read with getString, so numbers arrive as their
                    // text. A parse error is printed and the map keeps whatever keys were read
                    // before it, so the required-key checks below then end the call.
                    value=jsonObject.getString(key);
                    paramsMap.put(key,value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            final ShareInfo shareInfo = new ShareInfo();
            int share_platform = getSharePlatform(app_type, false);
            shareInfo.setShareChannel(share_platform);

            // Each missing required key (templateId, userId and the textMsg, subTextMsg and
            // linkTextMsg pairs) logs and returns, with no share and no NativeOnShareEnd call.
            if (!paramsMap.containsKey("templateId")) {
                Log.d(TAG, "templateId not found");
                return;
            }
            shareInfo.setTemplateId(paramsMap.get("templateId"));

            List<String> userlist = new ArrayList<String>();
            if (!paramsMap.containsKey("userId")) {
                Log.d(TAG, "userId not found");
                return;
            }
            // The recipient list always holds exactly the one userId.
            userlist.add(paramsMap.get("userId"));

            Map<String, String> textMsgMap = new HashMap<String, String>();
            if (!paramsMap.containsKey("textMsgKey") || !paramsMap.containsKey("textMsgVal")) {
                Log.d(TAG, "textMsgKey or textMsgVal not found");
                return;
            }
            // Each pair becomes a one-entry map from the Key field's value to the Val field's
            // value, so {"textMsgKey":"a","textMsgVal":"b"} gives {a=b}.
            textMsgMap.put(paramsMap.get("textMsgKey"), paramsMap.get("textMsgVal"));

            Map<String, String> subTextMsgMap = new HashMap<String, String>();
            if (!paramsMap.containsKey("subTextMsgKey") || !paramsMap.containsKey("subTextMsgVal")) {
                Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
                return;
            }
            subTextMsgMap.put(paramsMap.get("subTextMsgKey"), paramsMap.get("subTextMsgVal"));

            Map<String, String> altTextMsgMap = new HashMap<String, String>();
            // The alt pair is optional and is only set on the ShareInfo when both of its keys are
            // present.
            if (paramsMap.containsKey("altTextMsgKey") && paramsMap.containsKey("altTextMsgVal")) {
                altTextMsgMap.put(paramsMap.get("altTextMsgKey"), paramsMap.get("altTextMsgVal"));
            }

            Map<String, String> linkTextMsgMap = new HashMap<String, String>();
            if (!paramsMap.containsKey("linkTextMsgKey") || !paramsMap.containsKey("linkTextMsgVal")) {
                Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
                return;
            }
            linkTextMsgMap.put(paramsMap.get("linkTextMsgKey"), paramsMap.get("linkTextMsgVal"));

            shareInfo.setToUserList(userlist);
            shareInfo.setTextMsg(textMsgMap);
            shareInfo.setSubTextMsg(subTextMsgMap);
            if (!altTextMsgMap.isEmpty()) {
                shareInfo.setAltTextMsg(altTextMsgMap);
            }
            shareInfo.setLinkTextMsg(linkTextMsgMap);

            m_context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SdkMgr.getInst().ntShare(shareInfo);
                }
            });
        }
    }

    /**
     * share finish callback
     *
     * @param result   result of share
     */
    @Override
    public void onShareFinished(boolean result) {
        Log.d(TAG, "on share finished");
        // The message comes from the SDK's NT_CALLBACK_MESSAGE property, and null becomes an empty
        // string; the app type sent is always 0 because the callback carries none.
        String message = SdkMgr.getInst().getPropStr("NT_CALLBACK_MESSAGE");
        if (null == message) {
            NativeOnShareEnd(0, result ? 0 : -1, "");
        } else {
            NativeOnShareEnd(0, result ? 0 : -1, message);
        }
    }

    /**
     * Returns true when the package manager finds the package; a failed lookup, as for an absent
     * package, is caught and returns false.
     */
    boolean hasPackageInstalled(String packagename) {
        try
        {
            PackageInfo pi = m_context.getPackageManager().getPackageInfo(packagename, 0);
            return pi != null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * check social software is install
     * @param type app type
     * @return return when true is installed,else not_install
     */
    public boolean hasSharePlatformInstalled(int type)
    {
        // Some types are checked through the SDK and others by package name; LINE and LINE_GAME
        // share one package check, and types without a branch, such as SOCIAL_WHATSAPP, return
        // false.
        boolean r = false;
        if (type == SOCIAL_YIXIN)
        {
            r = SdkMgr.getInst().ntHasPlatform("Yixin");
        }
        else if (type == SOCIAL_SINA_WEIBO)
        {
            r = SdkMgr.getInst().ntHasPlatform("Weibo");
        }
        else if (type == SOCIAL_WEIXIN)
        {
            r = SdkMgr.getInst().ntHasPlatform("Weixin");
        }
        else if (type == SOCIAL_FACEBOOK)
        {
            r = hasPackageInstalled("com.facebook.katana");
        }
        else if (type == SOCIAL_TWITTER)
        {
            r = hasPackageInstalled("com.twitter.android");
        }
        else if (type == SOCIAL_FACEBOOK_MESSENGER)
        {
            r = hasPackageInstalled("com.facebook.orca");
        }
        else if (type == SOCIAL_QQ)
        {
            r = SdkMgr.getInst().ntHasPlatform("QQ");
        }
        else if (type == SOCIAL_LINE || type == SOCIAL_LINE_GAME)
        {
            r = hasPackageInstalled("jp.naver.line.android");
        }

        return r;
    }
}
