/*
 * Shows details of one installed package in one of six sections (manifest, drawables, layouts,
 * values, assets, signature), which the type dialog switches between. The package is named by the
 * "packagename" and "labelname" strings nested under "package_detail" in the arguments.
 * onActivityCreated binds the views, creates a restricted context for the package, reads its
 * certificates and starts PackageLoadTask. That task fills the item lists held here and then binds
 * them to the views. The assets section keeps a directory stack in pathSegments and pathDepth,
 * shared with the assets click listeners: entering a folder pushes a name, navigateUp pops one,
 * and each step relists assetItems through listAssets before the list and the path text are
 * redrawn.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.alneto.android.packageexplorer.R;
import jp.co.alneto.android.packageexplorer.util.AppPreferences;
import jp.co.alneto.android.packageexplorer.util.DeviceUtils;

/**
 * パッケージ詳細情報表示Fragment.
 */
public class PackageInfoFragment extends Fragment {

    /**
     * The resource ids.
     */
    int[] resourceIds = { R.raw.sample, R.array.apkdetail, R.dimen.colorstrip_height, R.id.actionbar_compat,
            R.string.app_name, R.style.ActionBarCompat, R.menu.apklist_activity_context_menu, 2131427328,
            2131492864 };

    /**
     * The manifest layout.
     */
    LinearLayout manifestLayout = null;

    /**
     * The drawable layout.
     */
    LinearLayout drawableLayout = null;

    /**
     * The layout layout.
     */
    LinearLayout layoutLayout = null;

    /**
     * The values layout.
     */
    LinearLayout valuesLayout = null;

    /**
     * The assets layout.
     */
    LinearLayout assetsLayout = null;

    /**
     * Signature for the current package.
     */
    LinearLayout signatureLayout = null;

    /**
     * The signature text.
     */
    TextView signatureText = null;

    /**
     * The label.
     */
    private TextView labelView = null;

    /**
     * The name.
     */
    private TextView nameView = null;

    /**
     * The icon.
     */
    private ImageView iconView = null;

    /**
     * The button save.
     */
    private ImageButton saveButton = null;

    /**
     * The package name.
     */
    private String packageName = null;

    /**
     * The label name.
     */
    private String labelName = null;

    /**
     * The package context.
     */
    Context packageContext = null;

    /**
     * The package resources.
     */
    Resources packageResources = null;

    /**
     * The selected type.
     */
    int selectedType = 0;

    /**
     * The manifest text.
     */
    String manifestText = null;

    /**
     * The certificate text.
     */
    String certificateText;

    /**
     * The path depth.
     */
    int pathDepth = 0;

    /**
     * The list position.
     */
    int listPosition = 0;

    /**
     * The path segments.
     */
    String[] pathSegments = new String[128];

    /**
     * The drawable items.
     */
    ArrayList<HashMap<String, Object>> drawableItems = new ArrayList<HashMap<String, Object>>();

    /**
     * The layout items.
     */
    ArrayList<HashMap<String, Object>> layoutItems = new ArrayList<HashMap<String, Object>>();

    /**
     * The value items.
     */
    ArrayList<HashMap<String, Object>> valueItems = new ArrayList<HashMap<String, Object>>();

    /**
     * The asset items.
     */
    private ArrayList<HashMap<String, Object>> assetItems = new ArrayList<HashMap<String, Object>>();

    /**
     * The manifest items.
     */
    ArrayList<HashMap<String, Object>> manifestItems = new ArrayList<HashMap<String, Object>>();

    /**
     * The load task.
     */
    PackageLoadTask loadTask = new PackageLoadTask(this);

    /**
     * Update path text view.
     */
    final void updatePathText() {
        // The view is looked up on the activity, so the assets layout must already be inflated
        // when this runs.
        EditText pathEdit = (EditText) getActivity().findViewById(R.id.edtAssetsDirectory);
        StringBuffer pathText = new StringBuffer();
        // Only the first pathDepth segments are joined, each behind a slash: depth 2 with segments
        // "a" and "b" shows "/a/b", and depth 0 shows just "/".
        if (pathDepth > 0) {
            for (int i = 0; i < pathDepth; i++) {
                pathText.append("/" + pathSegments[i].toString());
            }
            pathEdit.setText(pathText.toString());
        }
        else {
            pathEdit.setText("/");
        }
    }

    /**
     * Set the listener on the assets ListView.
     */
    final void initAssetsListener() {
        // The listener reads and changes pathSegments, pathDepth and listPosition on this
        // fragment.
        ListView listView = (ListView) getActivity().findViewById(R.id.assets_listview);
        listView.setOnItemClickListener(new AssetsItemClickListener(this));
    }

    /**
     * list assets in a specified directory.
     * 
     * @param directory は directory
     * @return the number of entries in the directory, <code>0</code> if none could be listed
     */
    int listAssets(final String directory) {
        // AssetManager.list gives an empty array for an entry with no children, and a failing read
        // leaves list null. Both give a result of 0, which is how AssetsItemClickListener decides
        // not to enter a clicked name.
        String[] list = null;
        try {
            list = packageContext.getAssets().list(directory);
        }
        catch (IOException e) {
        }
        int len = 0;
        if (list != null) {
            len = list.length;
            if (len != 0) {
                // The listing is replaced only here, so a call that finds nothing leaves the
                // previous entries in assetItems and on screen.
                assetItems.clear();
                for (String i : list) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Each row map holds the entry name under "assets" and a FileType worked out
                    // from the name alone; the assets adapter reads the row by these keys.
                    map.put("assets", i);
                    map.put("assets_icon", resolveFileType(i));
                    assetItems.add(map);
                }
                len = list.length;
            }
        }
        return len;
    }

    /**
     * Show Dialog for the specified item.
     * 
     * @param bundle は bundle
     * @param isDrawable は isDrawable
     */
    void showDetailDialog(final Bundle bundle, final boolean isDrawable) {
        // An earlier detail dialog tagged "dialog" is removed in the same transaction, so at most
        // one is shown. Adding the transaction to the back stack lets Back undo it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Drawable details also receive packageContext; XML details get only the bundle.
        if (isDrawable) {
            DrawableDetailDialog.newInstance(bundle, packageContext).show(ft, "dialog");
        }
        else {
            XmlDetailFragment.newInstance(bundle).show(ft, "dialog");
        }
    }

    /**
     * populate a list of assets in the assets ListView.
     * 
     * @param selectionRestore は selectionRestore
     */
    void populateAssetsList(final boolean selectionRestore) {

        // A new adapter is built over the shared assetItems on each call, so the list shows
        // whatever the last non-empty listAssets left there.
        AssetsAdapter assets = new AssetsAdapter(getActivity().getApplicationContext(), assetItems,
                R.layout.packageinfo_assets_list_row, null, null);

        // Set the listener for the assets back button.
        Button backButton = (Button) getActivity().findViewById(R.id.backButtonAssetsDirectory);
        if (backButton != null) {
            // A new back listener is set on every call and replaces the previous one.
            backButton.setOnClickListener(new AssetsBackClickListener(this));
        }

        ListView list = (ListView) getActivity().findViewById(R.id.assets_listview);
        list.setAdapter(assets);
        list.setFadingEdgeLength(0);
        // listPosition holds the row of the last folder entered, so going back scrolls the parent
        // list to that row. Entering a folder passes false, and the new list starts at the top.
        if (selectionRestore) {
            list.setSelection(listPosition);
        }
    }

    /**
     * Resolve file type.
     * 
     * @param item は item
     * @return the file type
     */
    private FileType resolveFileType(final String item) {
        // A name without a dot counts as a folder, so "README" gives FOLDER. The suffix tests are
        // case-sensitive and look only at the end: "A.PNG" and "archive.tar.gz" give OTHER, and
        // "index.htm" gives HTML.
        if (item.indexOf(".") != -1) {
            if (item.endsWith(".png")) {
                return FileType.PNG;
            }
            else if (item.endsWith(".jpg") || item.endsWith(".jpeg")) {
                return FileType.JPEG;
            }
            else if (item.endsWith(".gif")) {
                return FileType.GIF;
            }
            else if (item.endsWith(".html") || item.endsWith(".htm")) {
                return FileType.HTML;
            }
            else if (item.endsWith(".txt")) {
                return FileType.TXT;
            }
            else if (item.endsWith(".xml")) {
                return FileType.XML;
            }
            else {
                return FileType.OTHER;
            }
        }
        else {
            return FileType.FOLDER;
        }
    }

    /**
     * Instantiates a new package info fragment.
     * 
     * @param args the params
     * @return the package info fragment
     */
    public static PackageInfoFragment newInstance(final Bundle args) {
        PackageInfoFragment f = new PackageInfoFragment();
        Bundle bundle = new Bundle();
        if (bundle != null) {
            // The arguments are nested under "package_detail", the key onActivityCreated reads back.
            bundle.putBundle("package_detail", args);
            f.setArguments(bundle);
        }
        return f;
    }

    /**
     * Show type dialog.
     */
    final void showTypeDialog() {
        // The entries of R.array.apkdetail must follow the order in which DetailTypeDialogListener
        // maps indices 0 to 5 to sections. selectedType preselects the section chosen last.
        String[] list = getResources().getStringArray(R.array.apkdetail);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.resource_change);
        // リストアイテムを指定する
        alert.setSingleChoiceItems(list, selectedType, new DetailTypeDialogListener(this));
        alert.show();
    }

    /** Inflates the layout for this fragment. */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without a container no view is created; getView() then returns null in
        // onActivityCreated, and nothing is loaded.
        if (container == null) {
            return null;
        }

        // 端末の画面サイズに合わせて、表示を切り替える
        View rootView = null;
        // Both layouts must contain every view id that initViews, this fragment and the load task
        // look up.
        if (DeviceUtils.isHoneycombTablet(getActivity().getApplicationContext())) {
            rootView = inflater.inflate(R.layout.packageinfo_activity_v11, container, false);
        }
        else {
            rootView = inflater.inflate(R.layout.packageinfo_activity, container, false);
        }
        return rootView;
    }

    /** レイアウトなどのviewの設定を初期化する. */
    protected void initViews() {
        // Views are found through the activity rather than this fragment's view, so these ids must
        // be unique in the activity's whole view hierarchy.
        labelView = (TextView) getActivity().findViewById(R.id.detail_packagelabel);
        nameView = (TextView) getActivity().findViewById(R.id.detail_packagename);
        iconView = (ImageView) getActivity().findViewById(R.id.detail_app_icon);
        manifestLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutManifest);
        drawableLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutDrawable);
        layoutLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutLayout);
        valuesLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutValues);
        assetsLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutAssets);
        signatureLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutSignature);
        signatureText = (TextView) getActivity().findViewById(R.id.txtSignature);
        signatureText.setTypeface(Typeface.MONOSPACE);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 当フラグメントでオプションメニューが作成されるように設定する
        setHasOptionsMenu(true);
    }

    /** Reads the package details and starts loading its resources. */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the package name we want to show.
        Bundle bundle = getArguments().getBundle("package_detail");
        // getArguments() must be non-null, which newInstance ensures. A missing inner bundle
        // leaves packageName null and skips all of the loading below.
        if (bundle != null) {
            this.packageName = bundle.getString("packagename");
            this.labelName = bundle.getString("labelname");
        }

        if (getView() != null && packageName != null) {
            PackageManager packageManager = getActivity().getPackageManager();

            initViews();

            if (nameView != null && labelView != null) {
                nameView.setText(packageName);
                labelView.setText(labelName);
            }
            try {
                // Without CONTEXT_INCLUDE_CODE the context gives access to the package's resources
                // and assets but loads none of its code. If the package is gone,
                // NameNotFoundException leaves packageContext null; the load task then fails on it
                // and cancels itself.
                packageContext = getActivity().createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
                packageResources = packageContext.getResources();
                if (iconView != null) {
                    iconView.setImageDrawable(packageManager.getApplicationIcon(packageName));
                }

                // show certificate details.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                // Each signature is parsed as an X.509 certificate and certificateText is
                // overwritten, so with several signers only the last one's text is kept. A null
                // signatures array throws NullPointerException, which is caught below.
                for (Signature signature : packageInfo.signatures) {
                    InputStream certStream = new ByteArrayInputStream(signature.toByteArray());
                    CertificateFactory cf;
                    cf = CertificateFactory.getInstance("X.509");
                    Certificate c;

                    c = cf.generateCertificate(new BufferedInputStream(certStream));
                    certificateText = c.toString();
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                // NOP
            }
            catch (CertificateException e) {
                // NOP
            }
            catch (NullPointerException e) {
                // NOP
            }

            ImageButton buttonType = (ImageButton) getActivity().findViewById(R.id.apk_detail_list);
            if (buttonType != null) {
                buttonType.setOnClickListener(new DetailListClickListener(this));
            }
            saveButton = (ImageButton) getActivity().findViewById(R.id.apk_detail_save);
            if (saveButton != null) {
                saveButton.setOnClickListener(new SaveClickListener(this));
            }

            // A PackageLoadTask can be executed only once, and loadTask is created together with
            // this fragment.
            loadTask.execute();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        AppPreferences appPreferences = new AppPreferences();
        appPreferences.getDebugMode(getActivity()).booleanValue();
    }

    /** Deletes the files stored by this application before the fragment goes away. */
    @Override
    public void onDetach() {
        // Every name from fileList() is deleted, not only files written by this screen. Failures
        // are swallowed so super.onDetach() still runs.
        try {
            for (String fileName : getActivity().fileList()) {
                getActivity().deleteFile(fileName);
            }
        }
        catch (Exception e) {
            // NOP
        }

        super.onDetach();
    }

    /**
     * Returns the current directory path depth.
     * 
     * @return the path depth
     */
    public int getPathDepth() {
        int pd = 0;
        // The depth counts only while the assets section is visible, so the back button does
        // nothing while another section is shown.
        if (assetsLayout.getVisibility() == View.VISIBLE) {
            pd = pathDepth;
        }
        return pd;
    }

    /**
     * Navigates up one directory.
     */
    public void navigateUp() {
        // Trace: at depth 2 with segments "a" and "b", depth becomes 1 and segment 1 is cleared.
        // The loop builds "a/", the trailing slash is cut to give "a", and "a" is relisted. At
        // depth 0, segment 0 is cleared and the root "" is listed.
        if (pathDepth > 0) {
            pathDepth--;
        }
        pathSegments[pathDepth] = null;
        StringBuilder sb = new StringBuilder();
        // The loop stops at the first null, so every segment from pathDepth upward must be null
        // for the path to be correct.
        for (String dir : pathSegments) {
            if (dir == null) {
                break;
            }
            sb.append(dir + "/");
        }
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        listAssets(sb.toString());
        // Passing true scrolls the relisted parent to listPosition.
        populateAssetsList(true);
        updatePathText();
    }
}
