package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.content.DialogInterface;

/**
 * Cancel listener that stops the resource loading task when the progress dialog is cancelled.
 */
class LoadCancelListener implements DialogInterface.OnCancelListener {

    /** The load task. */
    final PackageLoadTask loadTask;

    /**
     * Instantiates a new load cancel listener.
     *
     * @param loadTask は loadTask
     */
    LoadCancelListener(final PackageLoadTask loadTask) {
        super();
        this.loadTask = loadTask;
    }

    /*
     * (非 Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancels through the fragment's field, which holds this same task when the fragment
        // started it. cancel(true) interrupts the worker, and the scan loops check isCancelled()
        // before each entry.
        loadTask.fragment.loadTask.cancel(true);
    }

}
