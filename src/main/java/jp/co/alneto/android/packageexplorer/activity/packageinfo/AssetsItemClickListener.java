package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import jp.co.alneto.android.packageexplorer.R;

/**
 * Item click listener that opens a directory in the assets list.
 */
class AssetsItemClickListener implements AdapterView.OnItemClickListener {

    /** The fragment. */
    final PackageInfoFragment fragment;

    /**
     * Instantiates a new assets item click listener.
     *
     * @param fragment the fragment
     */
    AssetsItemClickListener(final PackageInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Handles a click in the assets list.
     * 
     * @param parent は parent
     * @param view は view
     * @param position は position
     * @param id は id
     */
    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        TextView assetText = (TextView) view.findViewById(R.id.assets_row);
        // The position is recorded even when the entry cannot be opened.
        fragment.listPosition = position;
        StringBuilder sb = new StringBuilder();
        // Rebuilds the current directory as "a/b/" from the segments up to the first null, then
        // appends the clicked name; clicking "c" lists "a/b/c".
        for (String dir : fragment.pathSegments) {
            if (dir == null) {
                break;
            }
            sb.append(dir + "/");
        }

        // The path only moves down when the entry lists at least one child. Files and empty
        // folders list nothing and leave both the path and the list unchanged. On success,
        // listAssets has already refilled assetItems before the segment is pushed.
        if (fragment.listAssets(sb.toString() + assetText.getText().toString()) > 0) {
            fragment.pathSegments[fragment.pathDepth] = assetText.getText().toString();
            fragment.pathDepth++;
            fragment.updatePathText();
            fragment.populateAssetsList(false);
        }
    }
}
