/*
 * Two-button confirmation dialog built in code. Callers fill the title and message through
 * setters, register a listener.LoadCallback, and can hide the cancel button or the whole button
 * row. Each button notifies the callback, if one is set, before dismissing, so the callback runs
 * while the dialog is still showing.
 */
package com.bridalio.www.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalio.www.common.views.listener.LoadCallback;

/**
 * Title, message and a cancel / confirm button pair, built in code. Confirm calls
 * callback.onPaySuccess() and cancel callback.onCancel(); either then closes the dialog.
 */
public class MessageDialog extends Dialog {

    private TextView titleText;
    private TextView messageText;
    private LinearLayout buttonLayout;
    private Button cancelButton;
    /**
     * May stay null, in which case the buttons only close the dialog.
     */
    private LoadCallback callback;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // Keeps the dialog at least 280dp wide, even with a short title and message.
        layout.setMinimumWidth((int) (280 * density));

        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleText);

        messageText = new TextView(context);
        // Vertical padding separates the message from the title above and the buttons below.
        messageText.setPadding(0, padding, 0, padding);
        layout.addView(messageText);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
        // Zero width with weight 1 on both buttons splits the row into two equal halves.
        buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button confirmButton = new Button(context);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so setCallback may be called before or after show().
                if (callback != null) {
                    callback.onPaySuccess();
                }
                dismiss();
            }
        });
        buttonLayout.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttonLayout);

        setContentView(layout);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setMessageText(String text) {
        messageText.setText(text);
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows or hides both buttons.
     */
    public void setButtonVisibility(int visibility) {
        // Hides cancel and confirm together; setCancelVisibility hides only cancel.
        buttonLayout.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        // With GONE the confirm button takes the whole row through its weight, while INVISIBLE
        // leaves the empty half in place.
        cancelButton.setVisibility(visibility);
    }
}
