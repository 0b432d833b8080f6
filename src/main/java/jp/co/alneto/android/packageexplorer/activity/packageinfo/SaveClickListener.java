package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.view.View;

/**
 * Click listener for the save button; it does nothing.
 */
class SaveClickListener implements View.OnClickListener {

    /** The fragment. */
    final PackageInfoFragment fragment;

    /**
     * Instantiates a new save click listener.
     *
     * @param fragment the fragment
     */
    SaveClickListener(final PackageInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
    }
}
