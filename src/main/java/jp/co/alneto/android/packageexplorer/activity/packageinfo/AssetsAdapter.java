/*
 * Renders asset list rows. getView inflates a row or reuses one, keeping its name and icon views
 * in an AssetsRowHolder tag. It then reads that row's map back from the parent ListView and shows
 * the string stored under "assets", together with an icon chosen from the FileType stored under
 * "assets_icon". The parent passed to getView must be a ListView, and every map must hold a
 * FileType under that key.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.alneto.android.packageexplorer.R;

public class AssetsAdapter extends SimpleAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	/**
	 * コンストラクタ
	 * @param context
	 * @param data アセット情報の一覧
	 * @param resource 行のレイアウト
	 * @param from データマップの要素
	 * @param to レイアウト内のビューのID
	 */
	public AssetsAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssetsRowHolder holder;
		String row;
		if (convertView == null) {
			// The inflater is created only when a new row is needed and is then kept in the field.
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.packageinfo_assets_list_row, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.assets_row);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.assets_icon);
			holder = new AssetsRowHolder();
			holder.nameView = textView;
			holder.iconView = imageView;
			convertView.setTag(holder);
		} else {
			holder = (AssetsRowHolder) convertView.getTag();
		}
		
		// Row data is read back through the parent view, so the parent must be a ListView or this
		// cast fails.
		ListView listView = (ListView) parent;
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
		
		row = (String) map.get("assets");
		holder.nameView.setText(row);
		FileType fileType = (FileType) map.get("assets_icon");
		int iconId = 0;
		// This lookup must return a non-null FileType, since a switch on a null enum throws; each
		// listed type maps to one drawable, for example PNG to icon_png.
		switch (fileType) {
		case FOLDER:
			iconId = R.drawable.icon_folder;
			break;
		case GIF:
			iconId = R.drawable.icon_gif;
			break;
		case HTML:
			iconId = R.drawable.icon_html;
			break;
		case JPEG:
			iconId = R.drawable.icon_jpg;
			break;
		case OTHER:
			iconId = R.drawable.icon_etc;
			break;
		case PNG:
			iconId = R.drawable.icon_png;
			break;
		case TXT:
			iconId = R.drawable.icon_txt;
			break;
		case XML:
			iconId = R.drawable.icon_xml;
			break;
		// A FileType outside the listed cases leaves iconId at 0.
		default:
			break;
		}
		// 対応するアイコンがない種別では画像を変更しない
		if (iconId != 0) {
			holder.iconView.setImageResource(iconId);
		}
		return convertView;
	}

}
