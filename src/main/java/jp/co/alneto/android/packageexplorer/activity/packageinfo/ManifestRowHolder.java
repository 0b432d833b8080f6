package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.widget.TextView;

/**
 * AndroidManifest情報リスト用のリストの1行分をホールドするクラス
 *
 */
class ManifestRowHolder {

	/**
	 * AndroidManifest情報 表示領域
	 */
	TextView manifestText;
	
}
