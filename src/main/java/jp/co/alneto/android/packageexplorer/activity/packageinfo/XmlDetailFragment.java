/*
 * Dialog showing one XML resource. It reads "xml_name" and "xml" from its arguments and puts them
 * in two text views. It also renders the XML, prefixed with a coloured declaration line, as HTML
 * in a zoomable WebView.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import jp.co.alneto.android.packageexplorer.R;

public class XmlDetailFragment extends DialogFragment {

	/**
	 * onCreateView reads both keys from getArguments(), so the Bundle passed here must carry them.
	 */
	static XmlDetailFragment newInstance(Bundle i_args) {
		final XmlDetailFragment frag = new XmlDetailFragment();
		frag.setArguments(i_args);
		return frag;
	}

	@Override
	public View onCreateView(final LayoutInflater i_inflater, final ViewGroup i_container, Bundle i_savedInstanceState) {
		View v = i_inflater.inflate(R.layout.fragment_xml_detail_dialog, i_container, false);

		String layoutFileName = getArguments().getString("xml_name");
		String layoutXml = getArguments().getString("xml");

		TextView textView = (TextView) v.findViewById(R.id.txtPackageInfoDetailFileName);
		textView.setText(layoutFileName);

		textView = (TextView) v.findViewById(R.id.txtPackageInfoDetail);
		textView.setText(layoutXml);

		// Any failure while setting up the WebView is swallowed, and the text views stay filled.
		try {
			WebView webview = (WebView) v.findViewById(R.id.webViewPackageInfoDetail);
			String defXml = "<font color=\"#3f7f7f\">&lt;?xml</font><font color=\"#7f007f\">version</font>=<font color=\"#2a00ff\">\"1.0\"</font> <font color=\"#7f007f\">encoding</font>=<font color=\"#2a00ff\">\"utf-8\"</font><font color=\"#3f7f7f\">?&gt;</font><br />";
			// layoutXml is concatenated into the HTML without escaping, so it is rendered as
			// markup.
			String xml = defXml + layoutXml;
			String html = "<html><body>" + xml + "</body></html>";
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			webview.setHorizontalScrollBarEnabled(false);
		} catch (Exception e) {
		}

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so this untitled Holo dialog style applies to the
		// dialog.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
	}
}
