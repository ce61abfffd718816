/*
 * Shows a modal loading dialog that cannot be cancelled, with one text line. The line starts with
 * a default message and can be changed while the dialog is open.
 */
package com.drarenor.screentranslation.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarenor.screentranslation.R;

public class LoadingDialog extends AlertDialog {
    private Context context;
    private TextView messageView;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView("加载中...");
    }

    private void initView(String message) {
        // With setCancelable(false), the back key and outside taps do not dismiss the dialog; code
        // must dismiss it.
        this.setCancelable(false);

        // Inflated without a parent and handed to AlertDialog, which places it in the dialog's
        // content area.
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog_layout, null);
        setView(view);
        messageView = (TextView) view.findViewById(R.id.tv_loading_msg);
        messageView.setText(message);
    }

    /**
     * Usable right after construction, since initView sets messageView in the constructor.
     */
    public void updateMessage(String message) {
        messageView.setText(message);
    }
}
