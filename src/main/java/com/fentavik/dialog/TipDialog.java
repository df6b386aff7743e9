/*
 * Builds the dialog from its layout in the constructor and sends both ways of closing it to one
 * optional TipDialogListener. The listener is read only when confirm is tapped or the dialog is
 * cancelled, so setListener may be called after construction; with no listener set, both paths
 * just close.
 */
package com.fentavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.callback.TipDialogListener;

/**
 * An image, a tip and one confirm button. Confirm calls the listener and closes the dialog;
 * backing out calls the listener's cancel.
 */
public class TipDialog extends Dialog {

    private TipDialogListener listener;

    public TipDialog(Context context, String tip, String buttonText, int imageRes) {
        super(context);
        setContentView(R.layout.tip_dialog_layout);
        ((ImageView) findViewById(R.id.iv_tip_image)).setImageResource(imageRes);
        ((TextView) findViewById(R.id.tv_tip_text)).setText(tip);
        TextView confirm = findViewById(R.id.tv_tip_confirm);
        confirm.setText(buttonText);
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(new Bundle());
            }
            // dismiss(), unlike cancel(), does not fire the cancel listener below, so a confirm
            // never also reports cancel.
            dismiss();
        });
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.cancel();
            }
        });
    }

    public void setListener(TipDialogListener listener) {
        this.listener = listener;
    }
}
