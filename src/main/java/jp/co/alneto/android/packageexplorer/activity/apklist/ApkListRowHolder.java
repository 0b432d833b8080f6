/*
 * Holds the views, date formatter and reusable Date for one apk list row, stored as the row's tag.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ApkList用のリストの1行分をホールドするクラス
 *
 */
class ApkListRowHolder {

	/**
	 * Application icon area; it is cleared when a row is created and when its package can't be
	 * found.
	 */
	ImageView iconView;

	/**
	 * パッケージ名 表示領域
	 */
	TextView packageNameView;
	/**
	 * アプリケーション名(ラベル名) 表示領域
	 */
	TextView labelView;

	/**
	 * 更新日時 表示領域
	 */
	TextView updateDateView;

	/**
	 * 更新日時を日付型に変換するインスタンス
	 */
	SimpleDateFormat dateFormat;
	/**
	 * 取得日時管理
	 */
	Date date;
}
