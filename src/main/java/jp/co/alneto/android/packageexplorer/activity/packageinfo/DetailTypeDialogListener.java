package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.content.DialogInterface;
import android.view.View;

import jp.co.alneto.android.packageexplorer.util.AppPreferences;

/**
 * Dialog listener that shows the section for the selected resource type.
 */
class DetailTypeDialogListener implements DialogInterface.OnClickListener {

    /** The fragment. */
    final PackageInfoFragment fragment;

    /**
     * Instantiates a new detail type dialog listener.
     *
     * @param fragment the fragment
     */
    DetailTypeDialogListener(final PackageInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /*
     * (非 Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Stored so the next showTypeDialog preselects this choice.
        fragment.selectedType = which;
        // All six sections are hidden first so at most one is visible afterwards. An index above 5
        // leaves all of them hidden.
        fragment.manifestLayout.setVisibility(View.GONE);
        fragment.drawableLayout.setVisibility(View.GONE);
        fragment.layoutLayout.setVisibility(View.GONE);
        fragment.valuesLayout.setVisibility(View.GONE);
        fragment.assetsLayout.setVisibility(View.GONE);
        fragment.signatureLayout.setVisibility(View.GONE);

        AppPreferences appPreferences = new AppPreferences();
        switch (which) {
        case 0:
            fragment.manifestLayout.setVisibility(View.VISIBLE);
            appPreferences.getDebugMode(fragment.getActivity()).booleanValue();
            break;
        case 1:
            fragment.drawableLayout.setVisibility(View.VISIBLE);
            break;
        case 2:
            fragment.layoutLayout.setVisibility(View.VISIBLE);
            break;
        case 3:
            fragment.valuesLayout.setVisibility(View.VISIBLE);
            break;
        case 4:
            fragment.assetsLayout.setVisibility(View.VISIBLE);
            // The path text is refreshed from pathDepth whenever assets are shown.
            fragment.updatePathText();
            break;
        case 5:
            fragment.signatureLayout.setVisibility(View.VISIBLE);
            // certificateText is null when the certificate could not be read in onActivityCreated. A TextView
            // shows null as empty text.
            fragment.signatureText.setText(fragment.certificateText);
            break;
        default:
            break;
        }
        dialog.dismiss();
    }
}
