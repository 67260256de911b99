package com.aldaza.apphelper.dialog;

import android.app.Dialog;
import android.content.Context;

import com.aldaza.apphelper.R;

/**
 * A centred dialog without title on a transparent window.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        // The dialog's look comes entirely from the DialogCenter style.
        super(context, R.style.DialogCenter);
    }
}
