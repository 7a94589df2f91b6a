/*
 * Shows a one-button alert built on a plain Dialog. The constructor loads the shared alert layout,
 * fills in the title, message and button text, and hides the second button and its divider, so
 * only the button with the negative id remains. show() displays the dialog, and
 * changeLayoutParams() can resize the root layout afterwards.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.ps.codescanner.R;

public class AlerterDialog {

    public AlerterDialog(Activity activity, String title, String message, String confirm, final OnConfirmListener listener, boolean cancelable) {

        this.mAlertDialog = new Dialog(activity, R.style.NeteaseMpayCodeScanner_AlertDialog);
        this.mAlertDialog.setContentView(R.layout.netease_mpay_ps_codescanner__login_alert_dialog);
        this.mAlertDialog.setCancelable(cancelable);
        this.mAlertDialog.setCanceledOnTouchOutside(cancelable);

        TextView titleMessage = this.mAlertDialog.findViewById(R.id.netease_mpay_ps_codescanner__alert_title);
        TextView alertDialogMessage = this.mAlertDialog.findViewById(R.id.netease_mpay_ps_codescanner__alert_message);
        Button alertDialogConfirm = this.mAlertDialog.findViewById(R.id.netease_mpay_ps_codescanner__alert_negative);
        // The layout holds two buttons; hiding the positive one and the line between them leaves a
        // single confirm button.
        this.mAlertDialog.findViewById(R.id.netease_mpay_ps_codescanner__alert_positive).setVisibility(View.GONE);
        this.mAlertDialog.findViewById(R.id.netease_mpay_ps_codescanner__button_dividing_line).setVisibility(View.GONE);

        titleMessage.setText(title);
        alertDialogMessage.setText(message);
        alertDialogConfirm.setText(confirm);
        alertDialogConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is called, so the listener runs with
                // the dialog already closed.
                AlerterDialog.this.mAlertDialog.dismiss();
                listener.onConfirmListener();
            }

        });
    }

    private Dialog mAlertDialog;

    public void changeLayoutParams(int width, int height) {
        View view = this.mAlertDialog.getWindow().getDecorView();

        LinearLayout layout = view.findViewById(R.id.netease_mpay_ps_codescanner__login_alert_dialog);

        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Zero or a negative value leaves that dimension as it was; for example, (600, 0) sets the
        // width to 600 and keeps the current height.
        if (width >0) {
            lp.width = width;
        }
        if (height >0) {
            lp.height = height;
        }
        // Setting the params back on the layout makes it apply the new size.
        layout.setLayoutParams(lp);
    }

    public void show() {
        this.mAlertDialog.show();
    }

    public interface OnConfirmListener {
        void onConfirmListener();
    }

}
