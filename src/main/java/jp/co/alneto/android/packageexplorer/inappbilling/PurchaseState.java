package jp.co.alneto.android.packageexplorer.inappbilling;

/**
 * 購入処理を表すenum型です。
 */
public enum PurchaseState {
	/** アイテムが購入された. */
	PURCHASED,
	/** 購入がキャンセルされた、あるいはアイテムが購入されなかった. */
	CANCELED,
	/** アイテムが払い戻された. */
	REFUNDED
	;

	/**
	 * 引数からPurchaseStateオブジェクトを返します.
	 * @param i_value int
	 * @return PurchaseStateオブジェクト
	 */
	public static PurchaseState fromOrdinal(int i_value) {
		final PurchaseState[] states = PurchaseState.values();
		// Out-of-range values map to CANCELED instead of throwing; for example, 3 or -1 gives
		// CANCELED.
		if (i_value < 0 || i_value >= states.length) {
			return CANCELED;
		}
		return states[i_value];
	}

}
