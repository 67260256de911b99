package com.aldaza.apphelper.dialog;

import android.content.Context;

import com.aldaza.apphelper.R;

/**
 * Shows "加载中..." with a spinner while a lookup runs.
 */
public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        // Outside taps don't close it. The back key still can, since cancelable keeps its default.
        setCanceledOnTouchOutside(false);
    }
}
