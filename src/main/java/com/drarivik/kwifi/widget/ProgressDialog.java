/*
 * Shows a dialog whose content is either a progress bar or an icon, with a message below.
 * Construction inflates the layout at once, so the message, bar and icon views exist before any
 * setter runs. show always resets to the progress state. showMessageOnly and showProgress then
 * switch between the two states and toggle whether an outside touch cancels the dialog.
 * setContentHeight re-inflates the layout, so earlier text has to be applied again afterwards.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kwifi.R;

public final class ProgressDialog extends BaseDialog {
    private ImageView iconView;
    /**
     * Chooses what setContentHeight rebuilds. Mode 1 inflates directly and binds the title view.
     * Mode 0 goes through inflateLayout, which binds the icon view instead.
     */
    private int      mode;
    private ProgressBar progressBar;
    private TextView messageView;
    private TextView titleView;
    /**
     * Content height in pixels; 0 or less means wrap content. It is read on every inflation, so a
     * later re-inflate keeps the chosen height.
     */
    private int      height;

    /**
     * The height field is still 0 here, so the first layout wraps its content.
     */
    public ProgressDialog(Context context) {
        super(context, STYLE_PLAIN);
        inflateLayout();
    }

    public final ProgressDialog setMessage(CharSequence text) {
        messageView.setText(text);

        return this;
    }

    /**
     * The single-argument setTextSize takes scaled pixels, so this is 20 sp.
     */
    public final ProgressDialog setMessageTextLarge() {
        messageView.setTextSize(20F);

        return this;
    }

    /**
     * This re-inflates the content and replaces any views bound earlier, so text set before must
     * be set again. A height of 0 or less wraps content; width always matches the parent.
     */
    public final void setContentHeight(int height) {
        this.height = height;
        if (mode == 1) {
            View view = View.inflate(getContext(),
                    R.layout.widget_progress_dialog, null);
            messageView = (TextView) view
                    .findViewById(R.id.progress_dialog_text);
            progressBar = (ProgressBar) view
                    .findViewById(R.id.progress_dialog_bar);
            titleView = (TextView) view.findViewById(R.id.text_title);
            setContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                       this.height <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : this.height));
            setCanceledOnTouchOutside(false);
        } else if (mode == 0) {
            inflateLayout();
        }
    }

    /**
     * Swaps the bar for the icon. Outside touches may cancel the dialog from now on, since nothing
     * is shown as running.
     */
    public final void showMessageOnly(CharSequence text) {
        progressBar.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        messageView.setText(text);
        setCanceledOnTouchOutside(true);
    }

    public final void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Brings the progress bar back in place of the icon; the opposite of showMessageOnly.
     */
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Fixes the window's width in pixels; its height still wraps the content.
     */
    public final void setDialogWidth(int width) {
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * This does not bind titleView, so after this path setTitle does nothing.
     */
    private void inflateLayout() {
        View view = View.inflate(getContext(),
                R.layout.widget_progress_dialog, null);
        messageView = (TextView) view.findViewById(R.id.progress_dialog_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_dialog_bar);
        iconView = (ImageView) view.findViewById(R.id.progress_dialog_icon);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void setTitle(CharSequence text) {
        // titleView is bound only by the mode 1 layout; otherwise the title is dropped.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public final void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    @Override
    public final void show() {
        // Any call to showMessageOnly made before show is undone here, so switch to the message
        // state only after the dialog is showing.
        progressBar.setVisibility(View.VISIBLE);
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
        super.show();
    }

}
