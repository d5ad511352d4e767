package app.widget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the host activity when the dialog is cancelled.
 */
public final class ActivityFinishCancelListener
        implements DialogInterface.OnCancelListener {

    // 0-3: widget configuration screen, otherwise the snooze screen.
    public final int source;
    public final Activity activity;

    public ActivityFinishCancelListener(Activity activity, int source) {
        this.source = source;
        this.activity = activity;
    }

    /**
     * Cancelling the dialog also closes the screen, so no empty activity stays open.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
