package jp.co.alneto.android.packageexplorer.inappbilling;

/**
 * Request IDの定数です。
 */
public class BillingConstants {

	/** リクエスト処理が失敗したことを表します。. */
	public static long NO_REQUEST_ID = -1;

}
