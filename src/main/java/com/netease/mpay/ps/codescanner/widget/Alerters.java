/*
 * Builds two-button confirm dialogs from a context. The shorter alert overloads pass null for the
 * cancel handler and then for the title, ending in the full overload. That overload creates and
 * shows an AlertDialog, swaps in the shared alert layout, and wires each button only when its
 * label is non-null, hiding the button and the divider otherwise. Each button runs its listener,
 * if one is given, and then dismisses the dialog. Back or outside-touch cancels reach the handler
 * only when the dialog is cancelable.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.ps.codescanner.R;
import com.netease.mpay.ps.codescanner.utils.Logging;

public class Alerters {

    private Context mContext;

    public Alerters(Context ctx) {
        this.mContext = ctx;
    }

    public void alert(String text, String ok_text, final DialogInterface.OnClickListener ok_listener,
                      String cancel_text, final DialogInterface.OnClickListener cancel_listener,
                      boolean cancelable) {
        this.alert(text, ok_text, ok_listener, cancel_text, cancel_listener, cancelable, null);
    }

    public void alert(String text, String ok_text, final DialogInterface.OnClickListener ok_listener,
                      String cancel_text, final DialogInterface.OnClickListener cancel_listener,
                      boolean cancelable, AlertersInterface cancel_handler) {
        this.alert(text, ok_text, ok_listener, cancel_text, cancel_listener, cancelable, cancel_handler, null);
    }

    public void alert(String text, String ok_text, final DialogInterface.OnClickListener ok_listener,
                      String cancel_text, final DialogInterface.OnClickListener cancel_listener,
                      boolean cancelable, AlertersInterface cancel_handler, String title_text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setCancelable(cancelable);

        final AlertDialog alert = builder.create();

        try {
            // The dialog is shown before any view work, so a failed show returns with nothing set
            // up. A BadTokenException ends the call silently; any other failure is logged first.
            alert.show();
        } catch (WindowManager.BadTokenException badToken) {
            // 不进行后续操作
            return;
        } catch (Exception e) {
            Logging.logStackTrace(e);
            return;
        }

        // The custom layout replaces the dialog content only after show() has succeeded. The
        // transparent window background lets the layout's own drawables show through.
        alert.setContentView(R.layout.netease_mpay_ps_codescanner__login_alert_dialog);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.getWindow().setGravity(Gravity.CENTER);

        TextView title = alert.findViewById(R.id.netease_mpay_ps_codescanner__alert_title);
        // A null title falls back to the attention string resource.
        title.setText(title_text == null ? mContext.getString(R.string.netease_mpay_ps_codescanner__attention) : title_text);

        TextView content = alert.findViewById(R.id.netease_mpay_ps_codescanner__alert_message);
        content.setText(text);

        Button positive = alert.findViewById(R.id.netease_mpay_ps_codescanner__alert_positive);

        if (ok_text != null) {
            positive.setText(ok_text);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ok_listener != null) {
                        // The listener receives the dialog and BUTTON_POSITIVE, as a standard
                        // dialog button would pass them, and it runs before the dialog is
                        // dismissed.
                        ok_listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    }

                    alert.dismiss();
                }
            });
        } else {
            positive.setVisibility(View.GONE);
            alert.findViewById(R.id.netease_mpay_ps_codescanner__button_dividing_line).setVisibility(View.GONE);
        }

        Button negative = alert.findViewById(R.id.netease_mpay_ps_codescanner__alert_negative);
        if (cancel_text != null) {
            negative.setText(cancel_text);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancel_listener != null) {
                        // The same order applies here: the listener is called with
                        // BUTTON_NEGATIVE, and then the dialog is dismissed.
                        cancel_listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                    }

                    alert.dismiss();
                }
            });
        } else {
            negative.setVisibility(View.GONE);
            alert.findViewById(R.id.netease_mpay_ps_codescanner__button_dividing_line).setVisibility(View.GONE);
        }

        // A non-cancelable dialog never fires cancel, so the handler is attached only when
        // cancelable is true.
        if (cancelable && cancel_handler != null) {
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancel_handler.cancel();
                }
            });
        }

        // When only one button is left, it gets the single-button background. For example, a null
        // ok_text with cancel_text "Close" restyles the negative button. If both labels are null,
        // only the hidden negative button is restyled.
        if (ok_text == null) {
            negative.setBackgroundResource(R.drawable.netease_mpay_ps_codescanner__alert_dialog_single_button);
        } else if (cancel_text == null) {
            positive.setBackgroundResource(R.drawable.netease_mpay_ps_codescanner__alert_dialog_single_button);
        }
    }

    public interface AlertersInterface {
        public abstract void cancel();
    }

}
