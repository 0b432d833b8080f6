/*
 * Holds the image and caption views of one drawable grid cell, kept as that cell's tag.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drawable情報リスト用のリストの1行分をホールドするクラス
 *
 */
class DrawableRowHolder {

	/**
	 * 画像 表示領域
	 */
	ImageView imageView;
	TextView textView;
}
