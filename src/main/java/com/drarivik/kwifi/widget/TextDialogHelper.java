/*
 * Builds a dialog's content around a root view, which is either supplied, inflated from the
 * show-password layout, or left null. setClickListener and registerButtons record button ids, with
 * optional listeners, in a SparseArray. Later, bindClickListeners attaches one handler to each
 * recorded view. Each handler runs that view's listener, or the default listener, and then
 * dismisses the dialog. Listeners are looked up at click time, so a default set after binding
 * still applies. Ids recorded after binding, however, are never wired.
 */
package com.drarivik.kwifi.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.R;

public final class TextDialogHelper implements DialogContentBuilder {
    SparseArray<View.OnClickListener> clickListeners;
    View.OnClickListener defaultClickListener;
    private FloatingWindow.KDialogInterfaceOnDismissListener dismissListener;
    private View                      rootView;

    public TextDialogHelper(View view) {
        rootView = view;
    }

    public TextDialogHelper(Context context) {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_show_password, null);
    }

    /**
     * Leaves rootView null, so getView returns null and any lookup through rootView throws a
     * NullPointerException.
     */
    public TextDialogHelper() {
    }

    @Override
    public final View getView() {
        return rootView;
    }

    public final TextDialogHelper addClickListener(int id,
            View.OnClickListener listener) {
        return setClickListener(id, listener);
    }

    public final TextDialogHelper setDefaultClickListener(
            View.OnClickListener defaultClickListener) {
        this.defaultClickListener = defaultClickListener;

        return this;
    }

    /**
     * Records each id with a null listener, so clicks on these views fall through to the default
     * listener. A null array is ignored.
     */
    public final TextDialogHelper registerButtons(int... ids) {
        if (ids != null) {
            for (int id : ids) {
                setClickListener(id, null);
            }
        }
        return this;
    }

    /**
     * A click on a recorded view runs its listener, or else the default listener, and then
     * dismisses the dialog.
     */
    @Override
    public final void bindClickListeners(Dialog dialog) {
        if (clickListeners != null) {
            final int len = clickListeners.size();
            for (int i = 0; i < len; i++) {
                int key = clickListeners.keyAt(i);
                // Each key was found as a visible view in rootView when it was recorded, which is
                // why the result is used without a null check.
                View currentView = rootView.findViewById(key);
                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View.OnClickListener listener = clickListeners.get(key);
                        if (listener == null) {
                            listener = defaultClickListener;
                        }
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
        // The dismiss listener is applied only to FloatingWindow dialogs; other Dialog types never
        // get it.
        if (dismissListener != null && dialog instanceof FloatingWindow) {
            ((FloatingWindow) dialog).setOnDismissListener(dismissListener);
        }
    }

    /**
     * Passed to the dialog in bindClickListeners.
     */
    public final TextDialogHelper setOnDismissListener(
            FloatingWindow.KDialogInterfaceOnDismissListener listener) {
        dismissListener = listener;

        return this;
    }

    /**
     * Only views that are VISIBLE at this moment are recorded; INVISIBLE and GONE views are
     * skipped. An id missing from rootView makes getVisibility throw. Recording the same id again
     * replaces its listener.
     */
    public final TextDialogHelper setClickListener(int viewId,
            View.OnClickListener listener) {
        View view = rootView.findViewById(viewId);
        if (view.getVisibility() == View.VISIBLE) {
            if (clickListeners == null) {
                clickListeners = new SparseArray<View.OnClickListener>(4);
            }
            clickListeners.append(viewId, listener);
        }
        return this;
    }

    /**
     * A missing id is ignored, but a view that is not a TextView fails the cast.
     */
    public final TextDialogHelper setTextById(int id, CharSequence text) {
        TextView textView = (TextView) rootView.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }

        return this;
    }

    @Override
    public final DialogContentBuilder setText(CharSequence text) {
        return setTextById(R.id.text_dialog_text, text);
    }

    @Override
    public final DialogContentBuilder hideText() {
        View view = rootView.findViewById(R.id.text_dialog_text);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return this;
    }
}
