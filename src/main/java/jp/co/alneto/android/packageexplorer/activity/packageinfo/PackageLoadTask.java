/*
 * Loads a package's manifest and resources in the background, then binds them to
 * PackageInfoFragment's views. onPreExecute shows a cancelable progress dialog, and doInBackground
 * runs loadResources. loadResources lists the root assets, turns the compiled manifest into rows
 * and text, then probes consecutive resource ids from fixed start values, filling the fragment's
 * drawable, layout and value lists until an id is missing. showResults then runs on the UI thread
 * and sets adapters and click listeners on the fragment's views. The lists are written in the
 * background and read only after it ends. Cancelling the dialog cancels fragment.loadTask, and
 * each probe loop checks isCancelled before every id.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.content.res.Resources.NotFoundException;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import jp.co.alneto.android.packageexplorer.R;
import jp.co.alneto.android.packageexplorer.util.XmlFormatter;

/**
 * The Class PackageLoadTask.
 */
public class PackageLoadTask extends AsyncTask<String, Void, Boolean> {

    /** The fragment. */
    final PackageInfoFragment fragment;

    /** The progress dialog. */
    ProgressDialog progressDialog = null;

    /**
     * Instantiates a new package load task.
     *
     * @param fragment the fragment
     */
    public PackageLoadTask(final PackageInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Creates the layout bundle.
     * 
     * @param stringHash は stringHash
     * @return the bundle
     */
    Bundle createLayoutBundle(final HashMap stringHash) {
        // The map must hold "layout_name" and "layout"; a missing key throws NullPointerException
        // here.
        Bundle bundle = new Bundle();
        bundle.putString("xml_name", stringHash.get("layout_name").toString());
        bundle.putString("xml", stringHash.get("layout").toString());
        return bundle;
    }

    /**
     * Gets the layout xml.
     * 
     * @param resourceId は resourceId
     * @param index は index
     * @return the layout xml
     */
    private String getLayoutXml(final int resourceId, final int index) {
        String layout = null;
        // The resource read is resourceId + index, the index-th id after the start id. An id that
        // does not exist throws NotFoundException, which ends the caller's probe loop.
        XmlResourceParser parser = fragment.packageResources.getLayout(resourceId + index);
        XmlFormatter xmlFormatter = new XmlFormatter();
        layout = xmlFormatter.formatXml(parser, fragment.packageResources).toString();
        return layout;
    }

    /**
     * メイン・リソースの配列を作成する.
     * 
     * @param resourceType はresourceType
     * @return result
     */
    private String recordResourceType(final String resourceType) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        // For these seven types a header row naming the type, such as {"values": "string",
        // "layout": ""}, is added to the value list. Other types add nothing but are still
        // returned as the new current type.
        if (resourceType.equals("anim") || resourceType.equals("string") || resourceType.equals("menu")
                || resourceType.equals("xml") || resourceType.equals("color") || resourceType.equals("array")
                || resourceType.equals("raw")) {
            hashMap.put("values", resourceType);
            hashMap.put("layout", "");
            fragment.valueItems.add(hashMap);
        }
        return resourceType;
    }

    /**
     * Fill resource map.
     * 
     * @param hashMap は hashMap
     * @param resourceId は resourceId
     * @param index は index
     * @return result
     */
    private HashMap fillResourceMap(final HashMap hashMap, final int resourceId, final int index) {
        // Only the drawable start id that loadResources passes selects the first branch; every
        // other start id takes the default branch.
        switch (resourceId) {
        case R.drawable.actionbar_compat_background:
            // The resource's string value is treated as a file name. One ending in ".xml" is
            // stored with its formatted XML text; any other keeps only its id and resource name,
            // for the image grid.
            String type = fragment.packageResources.getString(resourceId + index);
            if (type.endsWith(".xml")) {
                String layoutText = getLayoutXml(resourceId, index);
                hashMap.put("drawable_id", resourceId + index);
                hashMap.put("layout_name", type);
                hashMap.put("layout", layoutText);
            }
            else {
                type = fragment.packageResources.getResourceName(resourceId + index);
                hashMap.put("drawable_id", resourceId + index);
                hashMap.put("drawable_name", type);
            }
            break;
        default:
            // Stripping "res/" turns, for example, "res/layout/main.xml" into "layout/main.xml"
            // for display.
            String xmlName = fragment.packageResources.getString(resourceId + index).replace("res/", "");
            String layoutText = getLayoutXml(resourceId, index);
            hashMap.put("layout_name", xmlName);
            hashMap.put("layout", layoutText);
            break;
        }
        return hashMap;
    }

    /** Get the list resources into a GridView. */
    private void setupDrawableGrid() {
        // HashMapにグリッド情報を設定し、表示するLayoutの要素を設定
        DrawableAdapter drawableAdapter = new DrawableAdapter(fragment.getActivity().getApplicationContext(),
                fragment.drawableItems, R.layout.packageinfo_drawable_list_row, null, null, fragment.packageContext);
        // アダプターを設定
        GridView gridView = (GridView) fragment.getActivity().findViewById(R.id.drawable_gridview);
        // The grid reads fragment.drawableItems, which the first probe loop fills.
        gridView.setAdapter(drawableAdapter);
        // リスナー登録
        gridView.setOnItemClickListener(new DrawableItemClickListener(this));
    }

    /**
     * Collect values and store them in a {@link ListView}.
     * <p>
     * The values may be a sting, xml, etc.
     * </p>
     * 
     * @param resourceType はresourceType
     * @param resourceId はresourceId
     * @param index はindex
     */
    private void collectValues(final String resourceType, final int resourceId, final int index) {
        HashMap<String, Object> hash = new HashMap<String, Object>();

        // "array" is not listed here because arrays are read as text arrays further down.
        if (resourceType.equals("anim") || resourceType.equals("string") || resourceType.equals("menu")
                || resourceType.equals("xml") || resourceType.equals("color") || resourceType.equals("raw")) {
            String mainResource = null;
            try {
                // Here resourceId is an index into fragment.resourceIds, not an id; the id read is
                // that entry plus index. A value of "false" adds no row. For a value ending in
                // ".xml", fillResourceMap's default branch adds the file's name and formatted XML
                // to the row, which keeps "values".
                mainResource = fragment.packageResources.getString(fragment.resourceIds[resourceId] + index);
                if (!mainResource.equals("false")) {
                    mainResource = mainResource.replace("res/", "");
                    hash.put("values", mainResource);
                    if (mainResource.endsWith(".xml")) {
                        hash = fillResourceMap(hash, fragment.resourceIds[resourceId], index);
                    }
                    else {
                        hash.put("layout", "");
                    }
                    fragment.valueItems.add(hash);
                }
            }
            catch (NotFoundException e) {
                // NOP
            }
            catch (NullPointerException e) {
                // NOP
            }
        }

        if (resourceType.equals("array")) {
            CharSequence[] linesArrayString = null;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // Each array element becomes one line, so the elements "a" and "b" give "a\nb\n".
                linesArrayString = fragment.packageResources.getTextArray(fragment.resourceIds[resourceId] + index);
                for (int j = 0; j < linesArrayString.length; j++) {
                    stringBuilder.append(linesArrayString[j] + "\n");
                }
                if (!stringBuilder.equals("false")) {
                    hash.put("values", stringBuilder.toString());
                    hash.put("layout", "");
                    fragment.valueItems.add(hash);
                }
            }
            catch (NotFoundException e) {
                // NOP
            }
            catch (NullPointerException e) {
                // NOP
            }
        }
    }

    /** Get the list layouts into a listview. */
    private void setupLayoutList() {
        // HashMapにグリッド情報を設定し、表示するLayoutの要素を設定
        PackageLayoutAdapter customLayoutAdapter = new PackageLayoutAdapter(fragment.getActivity().getApplicationContext(),
                fragment.layoutItems, R.layout.packageinfo_layout_list_row, null, null);

        // アダプターを設定
        ListView listView = (ListView) fragment.getActivity().findViewById(R.id.layout_listview);
        // layoutItems is filled by the second probe loop.
        listView.setAdapter(customLayoutAdapter);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(new XmlItemClickListener(this));
    }

    /** Get the list values into a listview. */
    private void setupValuesList() {
        // HashMapにグリッド情報を設定し、表示するLayoutの要素を設定
        ValuesAdapter customValueAdapter = new ValuesAdapter(fragment.getActivity().getApplicationContext(), fragment.valueItems,
                R.layout.packageinfo_values_list_row, null, null);

        // アダプターを設定
        ListView listView = (ListView) fragment.getActivity().findViewById(R.id.string_listview);
        listView.setAdapter(customValueAdapter);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(new LayoutItemClickListener(this));
    }

    /**
     * Load resources.
     * 
     * @param urls the parameters
     * @return <code>true</code> if loading finished without being cancelled
     */
    protected Boolean loadResources(final String... urls) {

        // Set up the manifest view.
        try {
            // リスト情報取得
            fragment.listAssets("");
            // A null packageContext, left when the package could not be opened, throws
            // NullPointerException here; the catch below turns it into a cancel.
            AssetManager assetMan = fragment.packageContext.getAssets();
            // The package's compiled manifest is opened from its assets as an XML parser.
            XmlResourceParser xml = assetMan.openXmlResourceParser("AndroidManifest.xml");
            XmlFormatter xmlFormatter = new XmlFormatter();
            fragment.packageResources = fragment.packageContext.getResources();
            fragment.manifestItems = xmlFormatter.buildXmlMapList(xml, fragment.packageResources);
            fragment.manifestText = "";
            StringBuffer parsedBuffer = new StringBuffer();
            for (int i = 0; i < fragment.manifestItems.size(); i++) {
                HashMap<String, Object> stringHash = fragment.manifestItems.get(i);
                // Each manifest row must have a "manifest" entry. The rows joined with line breaks
                // form the text later shown in the web view.
                parsedBuffer.append(stringHash.get("manifest").toString() + "\n");
            }
            fragment.manifestText = parsedBuffer.toString();
        }
        catch (FileNotFoundException e) {
            // NOP
        }
        catch (IOException e) {
            // FileNotFoundException is caught first and only ignored, so a missing manifest still
            // lets the resource probes run. Any other read failure cancels the task and skips
            // them.
            fragment.loadTask.cancel(true);
        }
        catch (NullPointerException e) {
            // No package context (the package is no longer installed): the load is cancelled too.
            fragment.loadTask.cancel(true);
        }

        // After cancel(true), isCancelled() is true, so the method returns false without probing.
        if (!isCancelled()) {
            // Drawables are probed upward from their start id. Example: if the start id and the
            // next two exist but the fourth does not, NotFoundException ends the loop with three
            // items. The 65535 only caps the count.
            for (int i = 0; i < 65535; i++) {
                try {
                    if (isCancelled()) {
                        return false;
                    }
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap = fillResourceMap(hashMap, R.drawable.actionbar_compat_background, i);
                    fragment.drawableItems.add(hashMap);
                }
                catch (NotFoundException e) {
                    break;
                }
            }

            // Layouts are probed the same way, upward from their own start id.
            for (int i = 0; i < 65535; i++) {
                try {
                    if (isCancelled()) {
                        return false;
                    }
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap = fillResourceMap(hashMap, R.layout.about_activity, i);
                    fragment.layoutItems.add(hashMap);
                }
                catch (NotFoundException e) {
                    break;
                }
            }

            // For each start value in resourceIds, ids are probed upward until getResourceTypeName
            // throws NotFoundException. That exception is caught outside the inner loop, so it
            // ends only this start value's scan. On a type change a header row is added first
            // through recordResourceType; every id, the first one included, then goes through
            // collectValues.
            for (int j = 0; j < fragment.resourceIds.length; j++) {
                try {
                    String currentResourceType = "";
                    for (int i = 0; i < 65535; i++) {
                        if (isCancelled()) {
                            return false;
                        }
                        String resourceType = fragment.packageResources.getResourceTypeName(fragment.resourceIds[j] + i);
                        if (resourceType != null) {
                            if (!currentResourceType.equals(resourceType)) {
                                currentResourceType = resourceType;
                                currentResourceType = recordResourceType(currentResourceType);
                                collectValues(currentResourceType, j, i);
                            }
                            else {
                                collectValues(currentResourceType, j, i);
                            }
                        }
                    }
                }

                catch (NotFoundException e) {
                    // NOP
                }
            }
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * View the resources that have been found.
     * 
     * @param result は result
     */
    protected void showResults(final Boolean result) {
        // Only a completed load binds the views, and the progress dialog is dismissed first.
        if (result) {
            progressDialog.dismiss();
            ManifestAdapter manifestAdapter = new ManifestAdapter(fragment.getActivity().getApplicationContext(),
                    fragment.manifestItems, R.layout.packageinfo_android_manifest_list_row, null, null);

            ListView list = (ListView) fragment.getActivity().findViewById(R.id.manifest_listview);

            list.setAdapter(manifestAdapter);
            list.setFadingEdgeLength(0);
            try {
                WebView webView = (WebView) fragment.getActivity().findViewById(R.id.manifest_webview);

                // A coloured XML declaration is put in front of the manifest text. The text is
                // then wrapped in an HTML body and loaded with no base URL.
                fragment.manifestText = "<font color=\"#3f7f7f\">&lt;?xml</font><font color=\"#7f007f\">version</font>=<font color=\"#2a00ff\">\"1.0\"</font> <font color=\"#7f007f\">encoding</font>=<font color=\"#2a00ff\">\"utf-8\"</font><font color=\"#3f7f7f\">?&gt;</font><br />"
                        + fragment.manifestText;
                String summary = "<html><body>" + fragment.manifestText + "</body></html>";

                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);

                webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
                // Show the horizontal scroll bar
                webView.setHorizontalScrollBarEnabled(true);
            }

            catch (Exception e) {
                // NOP
            }

            // These run even if the web view setup above failed. They bind the lists filled in the
            // background; initAssetsListener comes last, after the assets list has its first
            // adapter.
            setupDrawableGrid();
            setupLayoutList();
            setupValuesList();
            fragment.populateAssetsList(false);
            fragment.initAssetsListener();
        }

        super.onPostExecute(result);
    }

    /*
     * (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    /** {@inheritDoc} */
    @Override
    protected Boolean doInBackground(final String... params) {
        // Runs off the UI thread. loadResources changes only the fragment's fields and lists, and
        // showResults reads them afterwards on the UI thread.
        return loadResources(params);
    }

    /*
     * (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(final Boolean result) {
        showResults(result);
    }

    /*
     * (非 Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    /** {@inheritDoc} */
    @Override
    protected void onPreExecute() {
        String title = "";
        String message = fragment.getString(R.string.apk_detail_get_message);
        // The dialog is indeterminate and shown before the background work starts. Cancelling it
        // with Back calls LoadCancelListener, which cancels fragment.loadTask with interruption.
        progressDialog = ProgressDialog.show(fragment.getActivity(), title, message, true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new LoadCancelListener(this));
        super.onPreExecute();
    }
}
