package com.fentavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;

/**
 * A title (hidden when empty), a message and one button. The button calls the listener's click()
 * and closes the dialog; download progress is not shown.
 */
public class DownloadDialog extends Dialog {

    public interface CancelListener {
        void click();
    }

    private CancelListener listener;
    private String downloadUrl;

    public DownloadDialog(Context context, String title, String message, String buttonText) {
        super(context);
        setContentView(R.layout.download_dialog_layout);
        TextView titleView = findViewById(R.id.tv_download_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_download_message)).setText(message);
        TextView button = findViewById(R.id.tv_download_button);
        button.setText(buttonText);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.click();
            }
            dismiss();
        });
    }

    public void setOnCancelListener(CancelListener listener) {
        this.listener = listener;
    }

    /**
     * The file being downloaded.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
