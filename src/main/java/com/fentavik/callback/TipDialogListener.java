/*
 * Callbacks for a tip dialog: confirm with a Bundle, or cancel.
 */
package com.fentavik.callback;

import android.os.Bundle;

public interface TipDialogListener {

    void onConfirm(Bundle bundle);

    void cancel();
}
