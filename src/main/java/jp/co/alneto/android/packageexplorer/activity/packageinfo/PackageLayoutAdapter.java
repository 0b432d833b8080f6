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

/**
 * The Class PackageLayoutAdapter.
 */
public class PackageLayoutAdapter extends SimpleAdapter {

    /**
     * The context.
     */
    private Context context;

    /**
     * The inflater.
     */
    private LayoutInflater inflater;

    /**
     * Instantiates a new package layout adapter.
     * 
     * @param context は context
     * @param data は data
     * @param resource は resource
     * @param from は from
     * @param to は to
     */
    public PackageLayoutAdapter(final Context context, final List data, final int resource, final String[] from,
            final int[] to) {
        // The context is kept so getView can create an inflater for new rows.
        super(context, data, resource, from, to);
        this.context = context;
    }

    /*
     * (非 Javadoc)
     * @see android.widget.SimpleAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled: a row is inflated only when convertView is null, and its TextView is
        // stored in a LayoutRowHolder tag so reused rows skip the view lookup.
        LayoutRowHolder holder;
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.packageinfo_layout_list_row, parent, false);

            TextView nameView = (TextView) convertView.findViewById(R.id.layout_row);
            holder = new LayoutRowHolder();
            holder.nameView = nameView;

            convertView.setTag(holder);
        }
        else {
            // A recycled row must be one built above, since any other tag fails this cast. The
            // text comes from the item's "layout_name", so the parent has to be a ListView and
            // each item a map holding that key.
            holder = (LayoutRowHolder) convertView.getTag();
        }
        // ListViewを取得
        ListView listView = (ListView) parent;

        // positionに応じたデータをHashMapで取得
        Map<String, Object> item = (Map<String, Object>) listView.getItemAtPosition(position);

        // 取得したデータをListViewにセット
        holder.nameView.setText((String) item.get("layout_name"));

        return convertView;
    }
}
