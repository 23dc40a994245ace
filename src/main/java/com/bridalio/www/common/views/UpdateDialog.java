/*
 * Release-notes dialog built in code. Setters fill the title, changelog and button labels, and
 * cancel always dismisses. confirmButton is left public with no listener, so the caller attaches
 * its own action. The changelog sits in a ScrollView, so long notes scroll.
 */
package com.bridalio.www.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * New-release dialog built in code: title, changelog, cancel and confirm buttons. Cancel closes the
 * dialog; the caller gives confirmButton its click listener.
 */
public class UpdateDialog extends Dialog {

    /**
     * Public and typed as View but holding the confirm Button; callers set its click listener
     * directly.
     */
    public View confirmButton;

    private TextView titleText;
    private TextView changelogText;
    private Button cancelButton;

    public UpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // Keeps the dialog at least 280dp wide, even for short titles.
        layout.setMinimumWidth((int) (280 * density));

        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleText);

        ScrollView scrollView = new ScrollView(context);
        changelogText = new TextView(context);
        changelogText.setPadding(0, padding, 0, padding);
        scrollView.addView(changelogText);
        // Weight 1 gives any spare height in the column to the changelog area.
        layout.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; nothing is reported to the caller.
                dismiss();
            }
        });
        buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirmButton = confirm;
        buttonLayout.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttonLayout);

        setContentView(layout);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setChangelog(String changelog) {
        changelogText.setText(changelog);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Relies on confirmButton still being the Button from the constructor, because the field is
     * public and typed as View.
     */
    public void setConfirmText(String text) {
        ((TextView) confirmButton).setText(text);
    }
}
