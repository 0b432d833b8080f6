package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.view.View;

/**
 * Click listener that opens the resource type selection dialog.
 */
class DetailListClickListener implements View.OnClickListener {
    /** The fragment. */
    final PackageInfoFragment fragment;

    /**
     * Instantiates a new detail list click listener.
     *
     * @param fragment the fragment
     */
    DetailListClickListener(final PackageInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // The section picked in this dialog is applied by DetailTypeDialogListener.
        fragment.showTypeDialog();
    }
}
