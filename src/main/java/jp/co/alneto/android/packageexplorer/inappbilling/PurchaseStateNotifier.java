package jp.co.alneto.android.packageexplorer.inappbilling;

/**
 * 購入ステータスの変更をクライアント上で通知します。
 */
class PurchaseStateNotifier implements Runnable {

	/** PurchaseObserver. */
	final PurchaseObserver observer_;
	/** 購入状態. */
	private final PurchaseState purchaseState_;
	/** プロダクトID. */
	private final String productId_;
	/**  quantity. */
	private final int quantity_;
	/** 購入日時. */
	private final long purchaseTimeMs_;
	/** developer defined payload. */
	private final String developerPayload_;


	/**
	 * コンストラクタ.
	 * @param i_observer PurchaseObserver
	 * @param i_purchaseState 購入状態
	 * @param i_productId プロダクトID
	 * @param i_quantity quantity
	 * @param i_purchaseTimeMs 購入日時
	 * @param i_developerPayload developer defined payload
	 */
	PurchaseStateNotifier(PurchaseObserver i_observer, PurchaseState i_purchaseState, String i_productId, int i_quantity, long i_purchaseTimeMs, String i_developerPayload) {
		// All values are held in final fields, so the Runnable carries a fixed snapshot to the
		// handler's thread.
		this.observer_ = i_observer;
		this.purchaseState_ = i_purchaseState;
		this.productId_ = i_productId;
		this.quantity_ = i_quantity;
		this.purchaseTimeMs_ = i_purchaseTimeMs;
		this.developerPayload_ = i_developerPayload;
	}


	/**
	 * 通知.
	 *
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Runs on the thread of the observer's Handler, which is where onPurchaseStateChanged is
		// delivered.
		this.observer_.onPurchaseStateChanged(this.purchaseState_, this.productId_, this.quantity_, this.purchaseTimeMs_, this.developerPayload_);
	}

}
