/*
 * Service response codes are mapped from the integer RESPONSE_CODE by ordinal, so the constant
 * order must match the service's numbering.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

/**
 * MarketBillingServiceからの応答を表すオブジェクトのenum型です。
 */
public enum ResponseCode {
	/** リクエストに対する応答処理が成功したことを表します。. */
	RESULT_OK,
	/** ユーザがキャンセルしたことを表します。. */
	RESULT_USER_CANCELED,
	/** サービスが利用できないことを表します。. */
	RESULT_SERVICE_UNAVAILABLE,
	/** 課金が利用できないことを表します。. */
	RESULT_BILLING_UNAVAILABLE,
	/** リクエストしたアイテムが利用できないことを表します。. */
	RESULT_ITEM_UNAVAILABLE,
	/** 開発者側のエラーを表します。. */
	RESULT_DEVELOPER_ERROR,
	/** リクエスト処理中に予期しない問題が発生したことを表します。. */
	RESULT_ERROR
	;

	/**
	 * 引数からResponseCodeオブジェクトを返します.
	 * @param value 値
	 * @return ResponseCodeオブジェクト
	 */
	public static ResponseCode fromOrdinal(int value) {
		final ResponseCode[] codes = ResponseCode.values();
		// Out-of-range values, such as -1 or 7, become RESULT_ERROR instead of throwing.
		if (value < 0 || value >= codes.length) {
			return RESULT_ERROR;
		}
		return codes[value];
	}

}
