/*
 * Renders values-list rows itself instead of relying on SimpleAdapter's own binding, and colours
 * each row by its "values" entry: nine listed names get one text and background colour pair, and
 * all other names get a second pair. A row is inflated once, and its views are cached in a
 * ViewHolder tag so recycled rows can reuse them.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.alneto.android.packageexplorer.R;

/**
 * 値リストの色指定.
 */
public class ValuesAdapter extends SimpleAdapter {

	/** Context. */
	private Context context;

	/** LayoutInflater. */
	private LayoutInflater inflater;


	/**
	 * コンストラクタ.
	 */
	public ValuesAdapter(Context i_context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(i_context, data, resource, from, to);
		this.context = i_context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// views are cached.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.packageinfo_values_list_row, parent, false);
			TextView valueText = (TextView)convertView.findViewById(R.id.values_row);
			LinearLayout container = (LinearLayout)convertView.findViewById(R.id.values_linear);
			holder = new ViewHolder();
			holder.container = container;
			holder.valueText = valueText;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The item is read through the parent, so this adapter must back a ListView.
		Map<String, Object> data = (Map<String, Object>)((ListView)parent).getItemAtPosition(position);
		String values = data.get("values").toString();
		// Both branches set both colours because a recycled row keeps whatever colours its
		// previous item set.
		if (values.equals("anim") || values.equals("xml") || values.equals("raw") || values.equals("array") || values.equals("color") || values.equals("id") || values.equals("string") || values.equals("style") || values.equals("menu")) {
			holder.valueText.setTextColor(0xff1da16d);
			holder.container.setBackgroundColor(0xffefefef);
		} else {
			holder.valueText.setTextColor(0xff222222);
			holder.container.setBackgroundColor(0xffffffff);
		}

		holder.valueText.setText((String) data.get("values"));

		return convertView;
	}
}
