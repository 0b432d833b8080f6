/*
 * Renders manifest list rows. getView inflates a row only when none is offered for reuse and keeps
 * its text view in a ManifestRowHolder tag. It then shows the string stored under "manifest" in
 * the map that the parent ListView returns for that position.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.alneto.android.packageexplorer.R;

public class ManifestAdapter extends SimpleAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param data AndroidManifest情報の一覧
	 * @param resource 行のレイアウト
	 * @param from データマップの要素
	 * @param to レイアウト内のビューのID
	 */
	public ManifestAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}

	/* (非 Javadoc)
	 * @see android.widget.SimpleAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManifestRowHolder holder;
		// A reused row already carries its holder, so findViewById runs only once for each
		// inflated row.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.packageinfo_android_manifest_list_row, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.manifest_row);
			holder = new ManifestRowHolder();
			holder.manifestText = textView;
			convertView.setTag(holder);
		} else {
			holder = (ManifestRowHolder) convertView.getTag();
		}
		
		// The parent must be a ListView; a map without a "manifest" entry passes null to setText,
		// which shows empty text.
		ListView listView = (ListView) parent;
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);

		String rowText = (String) map.get("manifest");
		holder.manifestText.setText(rowText);
		return convertView;
	}

}
