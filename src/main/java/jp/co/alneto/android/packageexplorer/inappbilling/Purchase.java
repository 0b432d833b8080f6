/*
 * Holds one order parsed from PURCHASE_STATE_CHANGED data. handleCommand reads its state, product,
 * time and payload to post the change, and reads its notification ID, which may be null, to decide
 * whether the order is confirmed.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

/**
 * 購入情報(PURCHASE_STATE_CHANGEDの注文1件分)です。
 */
class Purchase {

	/** 購入状態. */
	final PurchaseState purchaseState;
	/** 通知ID. */
	final String notificationId;
	/** プロダクトID. */
	final String productId;
	/** 注文ID. */
	final String orderId;
	/** 購入日時. */
	final long purchaseTime;
	/** developer defined payload. */
	final String developerPayload;

	Purchase(PurchaseState i_purchaseState, String i_notificationId, String i_productId, String i_orderId, long i_purchaseTime, String i_developerPayload) {
		this.purchaseState = i_purchaseState;
		this.notificationId = i_notificationId;
		this.productId = i_productId;
		this.orderId = i_orderId;
		this.purchaseTime = i_purchaseTime;
		this.developerPayload = i_developerPayload;
	}
}
