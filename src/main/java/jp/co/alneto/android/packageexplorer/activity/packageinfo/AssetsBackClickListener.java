package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.view.View;

/**
 * Click listener that moves the assets list up one directory.
 */
class AssetsBackClickListener implements View.OnClickListener {

    /** The fragment. */
    final PackageInfoFragment fragment;

    /**
     * Instantiates a new assets back click listener.
     *
     * @param fragment the fragment
     */
    AssetsBackClickListener(final PackageInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // getPathDepth is 0 while the assets section is hidden or at the root, so back never goes
        // above the root.
        if (fragment.getPathDepth() > 0) {
            fragment.navigateUp();
        }
    }
}
