package jp.co.alneto.android.packageexplorer.activity.packageinfo;

/**
 * ファイルの種類.
 */
public enum FileType {FOLDER, PNG, JPEG, GIF, HTML, TXT, XML, OTHER}
