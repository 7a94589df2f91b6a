/*
 * Shows a full-screen splash image as a dialog that the back key and outside touches cannot close,
 * with optional text views for patch progress and repair tips laid over it. All state is static:
 * showSplash scales the resource to the screen, records its size and layout choice, and init
 * builds and shows the single dialog through the Builder. showPatcherHint and showPatcherRepair
 * update the text views and remember the text, so onConfigurationChanged can rebuild the dialog at
 * the new screen size and restore it. removeSplash dismisses the dialog and drops its views but
 * keeps the remembered settings and texts.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.tx.R;

public class SplashDialog extends Dialog {
    /**
     * The dialog currently shown, or null when none is.
     */
    private static SplashDialog instance = null;
    /**
     * These views are set only by the non-adjustHeight layout; while they are null, text updates
     * are ignored.
     */
    private static TextView mPatchtip = null;
    private static TextView mPatchprogress = null;
    private static TextView mPatchrepair = null;
    /**
     * Last inputs and texts, kept so onConfigurationChanged can rebuild the same splash.
     */
    private static int mSplashRes = 0;
    private static boolean mIsLogo = false;
    private static String mHint = null;
    private static String mProgress = null;
    private static String mRepairTip = null;
    /**
     * Size of the scaled splash image, compared with the screen size in onConfigurationChanged.
     */
    private static int mImageHeight = 0;
    private static int mImageWidth = 0;
    /**
     * Dialog with default style
     */
    public SplashDialog(Context context) {
        super(context);
    }

    /**
     * Dialog theme
     */
    public SplashDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A builder to build loader dialog
     */
    public static class Builder {
        private Context context;
        private Bitmap image;

        /**
         * @param context
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Get image
         */
        public Bitmap getImage() {
            return image;
        }

        /**
         * Set image
         */
        public void setImage(Bitmap splashImage) {
            image = splashImage;
        }


        /**
         * Create the splash dialog
         */
        public SplashDialog create(boolean darkMode, boolean adjustHeight) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SplashDialog dialog;
            // init always passes false, so the translucent theme is the one used there.
            if (darkMode)
                dialog = new SplashDialog(context,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            else
                dialog = new SplashDialog(context,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

            Window window = dialog.getWindow();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // The sticky immersive flag is only added from KitKat on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // sticky immersive mode on KitKat and above
                flags = flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.getDecorView().setSystemUiVisibility(flags);
            // The image-only layout does not set the patch text views, so they stay null at first
            // use or after removeSplash.
            if (adjustHeight) {
                View imageOnly = inflater.inflate(R.layout.splashlogo, null);
                dialog.addContentView(imageOnly, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView imgSplash = imageOnly.findViewById(R.id.img_splash);
                imgSplash.setImageBitmap(getImage());
            } else {
                View layout = inflater.inflate(R.layout.splashdialog, null);

                dialog.addContentView(layout, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView imgSplash = layout.findViewById(R.id.img_splash);
                imgSplash.setImageBitmap(getImage());

                // Text offsets follow the image height: for a 1920-pixel image the tip sits 1248
                // and the progress 1344 pixels from the top.
                int imageHeight = image.getHeight();

                // Position the patch texts relative to the image height
                TextView patchtip = layout.findViewById(R.id.patchtip);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) (imageHeight * 0.65), 0, 0);
                lp.alignWithParent = true;
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                patchtip.setLayoutParams(lp);
                mPatchtip = patchtip;

                TextView patchprogress = layout.findViewById(R.id.patchprogress);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) (imageHeight * 0.70), 0, 0);
                lp.alignWithParent = true;
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                patchprogress.setLayoutParams(lp);
                mPatchprogress = patchprogress;

                // The repair view keeps the position given by its layout.
                mPatchrepair = layout.findViewById(R.id.patchrepair);
            }
            return dialog;
        }
    }

    /**
     * The back key does nothing, so only removeSplash closes the splash.
     */
    @Override
    public void onBackPressed() {
        // ignore all back event
    }

    /**
     * Reload the splash when the screen size changes.
     */
    public static void onConfigurationChanged(Activity activity) {
        if (instance != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point=new Point();
            display.getRealSize(point);
            int w_screen=point.x;
            int h_screen=point.y;
            // Rebuilds only when the real screen size differs from the scaled image, for example
            // after a rotation swaps width and height.
            if (w_screen != mImageWidth || h_screen != mImageHeight) {
                removeSplash();
                showSplash(activity, mSplashRes, mIsLogo);
                // The hint is restored only when both hint and progress were remembered.
                if (mProgress != null && mHint != null) {
                    showPatcherHint(mHint, mProgress);
                }
                if (mRepairTip != null) {
                    showPatcherRepair(mRepairTip);
                }
            }
        }
    }

    /**
     * Show the dialog.
     */
    public static void showSplash(Activity activity, int splashres, boolean isadjustHeight) {
        // The image is stretched to the full real screen size without keeping its aspect ratio; if
        // scaling throws, the unscaled image is used and its own size is recorded.
        Bitmap src = BitmapFactory.decodeResource(activity.getResources(), splashres);
        Bitmap dst = src;
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point=new Point();
            display.getRealSize(point);
            int w_screen=point.x;
            int h_screen=point.y;
            dst = Bitmap.createScaledBitmap(src, w_screen, h_screen, true);
        } catch (Exception e) {
        }

        mImageHeight = dst.getHeight();
        mImageWidth = dst.getWidth();
        mSplashRes = splashres;
        mIsLogo = isadjustHeight;
        SplashDialog.init(activity, dst, isadjustHeight);
    }

    /**
     * InitDialog
     */
    public static void init(Activity activity, Bitmap image, boolean isadjustHeight) {
        // init replaces instance without dismissing an existing dialog, so callers remove the old
        // one first, as onConfigurationChanged does.
        SplashDialog.Builder builder = new SplashDialog.Builder(activity);
        builder.setImage(image);
        instance = builder.create(false, isadjustHeight); // default: light mode
        instance.setCanceledOnTouchOutside(false);

        // Add to keep the screen on
        instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance.show();
    }

    /**
     * Cancel the dialog.
     */
    public static void removeSplash() {
        if (instance != null) {
            // Resume the screen lock
            instance.dismiss();
            // The splash settings and remembered texts are kept, so a later rebuild can still
            // restore them.
            instance = null;
            mPatchprogress = null;
            mPatchtip = null;
            mPatchrepair = null;
        }
    }

    /**
     * Change Patcher Hint
     */
    public static void showPatcherHint(String hint, String progress) {
        // Both views must exist; otherwise the text is neither shown nor remembered.
        if (mPatchprogress != null && mPatchtip != null) {
            mPatchprogress.setText(progress);
            mPatchtip.setText(hint);
            mHint = hint;
            mProgress = progress;
        }
    }

    /**
     * Change Patcher Repair tip
     */
    public static void showPatcherRepair(String hint) {
        // Without the repair view the tip is neither shown nor remembered.
        if (mPatchrepair != null) {
            mPatchrepair.setText(hint);
            mRepairTip = hint;
        }
    }
}
