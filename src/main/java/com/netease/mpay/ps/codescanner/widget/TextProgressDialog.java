/*
 * A dialog styled as a progress box, whose layout and message view are chosen by the caller.
 * newInstance() sets the given layout, centres the window, writes the message into the view with
 * the given id, and applies cancelability. The shorter overload passes no cancel listener.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.netease.mpay.ps.codescanner.R;

public class TextProgressDialog extends Dialog {

    public static TextProgressDialog newInstance(Context ctx, int contentView, int progressTextResourceId, String message,
            boolean cancelable) {
        return newInstance(ctx, contentView, progressTextResourceId, message, cancelable, null);
    }

    public static TextProgressDialog newInstance(Context ctx, int contentView, int progressTextResourceId, String message,
            boolean cancelable, DialogInterface.OnCancelListener listener)
    {
        TextProgressDialog f = new TextProgressDialog(ctx,
                    R.style.NeteaseMpayCodeScanner_Login_ProgressDialog);
           
        f.setContentView(contentView);

        f.getWindow().getAttributes().gravity = Gravity.CENTER;

        TextView textView = f.findViewById(progressTextResourceId);
        // An id that is not in the layout gives null, and the message is then skipped.
        if (textView != null) {
            textView.setText(message);
        }

        f.setCancelable(cancelable);

        // A listener is attached only to a cancelable dialog, since any other dialog could not be
        // cancelled.
        if (listener != null && cancelable) {
            f.setOnCancelListener(listener);
        }

        return f;
    }

    public TextProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
