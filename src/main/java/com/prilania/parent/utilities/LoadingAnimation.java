/*
 * Keeps at most one modal progress dialog per instance. startAnim builds a title-less, transparent
 * dialog holding a ProgressBar on the given activity, and stopAnim dismisses it.
 */
package com.prilania.parent.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A blocking spinner shown while a request runs. Starting while it shows, or stopping while it
 * does not, does nothing.
 */
public class LoadingAnimation {

    private Dialog mDialog;

    public LoadingAnimation(Context context) {
    }

    public void startAnim(Activity activity) {
        // A finishing activity is skipped, because showing a dialog on it can fail once its window
        // is gone.
        if (activity.isFinishing() || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(new ProgressBar(activity));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps cannot close it, so only stopAnim does.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void stopAnim() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
