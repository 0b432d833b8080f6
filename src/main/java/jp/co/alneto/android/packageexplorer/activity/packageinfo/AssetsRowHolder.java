package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * アセット情報リスト用のリストの1行分をホールドするクラス
 *
 */
class AssetsRowHolder {

	/**
	 * アセット情報 表示領域
	 */
	TextView nameView;
	
	/**
	 * アセットアイコン 表示領域
	 */
	ImageView iconView;
	
}
