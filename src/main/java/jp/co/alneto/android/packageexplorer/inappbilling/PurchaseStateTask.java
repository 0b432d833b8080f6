/*
 * Applies a purchase-state change on a worker thread: it updates the in-app billing flag in
 * AppPreferences, then forwards the change to the current observer. PURCHASED sets the flag to
 * true, and CANCELED or REFUNDED sets it to false, but only for the one fixed product id or the
 * matching reserved test id.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import jp.co.alneto.android.packageexplorer.util.AppPreferences;

/**
 * 購入状態変更時のタスク
 *
 */
class PurchaseStateTask implements Runnable {

	/** 購入状態. */
	private final PurchaseState purchaseState_;
	/** プロダクトID. */
	private final String productId_;
	/** Context. */
	private final Context context_;
	/** 購入日. */
	private final long purchaseTimeMs_;
	/** developer defined payload. */
	private final String developerPayload_;


	/**
	 * コンストラクタ.
	 * @param i_purchaseState 購入状態
	 * @param i_productId プロダクトID
	 * @param i_context Context
	 * @param i_purchaseTimeMs 購入日
	 * @param i_developerPayload developer defined payload
	 */
	PurchaseStateTask(PurchaseState i_purchaseState, String i_productId, Context i_context, long i_purchaseTimeMs, String i_developerPayload) {
		this.purchaseState_ = i_purchaseState;
		this.productId_ = i_productId;
		this.context_ = i_context;
		this.purchaseTimeMs_ = i_purchaseTimeMs;
		this.developerPayload_ = i_developerPayload;
	}

	@Override
	public void run() {
		if (this.purchaseState_ == PurchaseState.PURCHASED) {
			// The three state checks are separate ifs, but a task holds one state, so at most one
			// block runs.
			if ("jp.co.alneto.android.tpackageexplorer.fullrelease".equals(productId_)) {
				// 購入成功時
				new AppPreferences().setInAppBilling(context_, true);
			}
			// デバッグ
			if ("android.test.purchased".equals(productId_) && isDebuggable()) {
				new AppPreferences().setInAppBilling(context_, true);
			}
		}
		// Only the purchased test id is limited to debuggable builds; the canceled and refunded
		// test ids clear the flag in any build.
		if (this.purchaseState_ == PurchaseState.CANCELED) {
			if ("jp.co.alneto.android.tpackageexplorer.fullrelease".equals(productId_)) {
				// 購入キャンセル時
				new AppPreferences().setInAppBilling(context_, false);
			}
			// デバッグ
			if ("android.test.canceled".equals(productId_)) {
				new AppPreferences().setInAppBilling(context_, false);
			}
		}
		if (this.purchaseState_ == PurchaseState.REFUNDED) {
			if ("jp.co.alneto.android.tpackageexplorer.fullrelease".equals(productId_)) {
				// 返金の時
				new AppPreferences().setInAppBilling(context_, false);
			}
			// デバッグ
			if ("android.test.refunded".equals(productId_)) {
				new AppPreferences().setInAppBilling(context_, false);
			}
		}

		// setObserver and clearObserver are static synchronized, so locking BillingNotifier.class
		// stops the observer from changing between the null check and the call.
		synchronized (BillingNotifier.class) {
			if (BillingNotifier.observer != null) {
				// Quantity is always passed as 0.
				BillingNotifier.observer.postPurchaseStateChanged(purchaseState_, productId_, 0, purchaseTimeMs_, developerPayload_);
			}
		}
	}

	/**
	 * デバッグ可能なビルドかどうかを返します.
	 * @return デバッグ可能な場合はtrue
	 */
	private boolean isDebuggable() {
		return (context_.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

}
