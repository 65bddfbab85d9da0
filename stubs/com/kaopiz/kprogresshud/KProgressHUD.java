// Stand-in for com.kaopiz.kprogresshud.KProgressHUD (the HUD library is not served by any
// registry here): a small Dialog with an indicator (spinner, determinate bar or a custom view) on a
// rounded background and a label under it, showing the label and the progress it is given. Only
// the members ProgressUtils calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    /**
     * The library also has ANNULAR_DETERMINATE, which this stub leaves out.
     */
    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE, BAR_DETERMINATE
    }

    private final Context context;
    private final Dialog dialog;
    private final FrameLayout indicatorFrame;
    private final LinearLayout container;
    private final TextView labelView;
    private final GradientDrawable background = new GradientDrawable();
    private final float density;
    private ProgressBar progressBar;
    private int maxProgress = 100;

    private KProgressHUD(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        background.setCornerRadius(10 * density);
        background.setColor(Color.argb(0xB0, 0, 0, 0));
        int padding = (int) (12 * density);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(padding, padding, padding, padding);
        container.setBackground(background);
        indicatorFrame = new FrameLayout(context);
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setVisibility(View.GONE);
        container.addView(indicatorFrame);
        container.addView(labelView);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** A spinner for SPIN_INDETERMINATE, a bar from 0 to the max progress for the others. */
    public KProgressHUD setStyle(Style style) {
        // PIE_DETERMINATE gets the same horizontal bar as BAR_DETERMINATE in this stub, unlike the
        // library, which draws a pie for it.
        progressBar = style == Style.SPIN_INDETERMINATE
                ? new ProgressBar(context)
                : new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(maxProgress);
        showIndicator(progressBar);
        return this;
    }

    /** Replaces the indicator with the given view. */
    public KProgressHUD setCustomView(View view) {
        progressBar = null;
        showIndicator(view);
        return this;
    }

    private void showIndicator(View view) {
        indicatorFrame.removeAllViews();
        indicatorFrame.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public KProgressHUD setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(label == null || label.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        dialog.setCancelable(isCancellable);
        dialog.setOnCancelListener(null);
        return this;
    }

    /** Cancellable by the back key; the listener hears the cancel. */
    public KProgressHUD setCancellable(DialogInterface.OnCancelListener listener) {
        dialog.setCancelable(listener != null);
        dialog.setOnCancelListener(listener);
        return this;
    }

    public KProgressHUD setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    /** Smallest size of the HUD, in dp. */
    public KProgressHUD setSize(int width, int height) {
        container.setMinimumWidth((int) (width * density));
        container.setMinimumHeight((int) (height * density));
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }
        return this;
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
