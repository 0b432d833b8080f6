package jp.co.alneto.android.packageexplorer.inappbilling;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * BillingRequestオブジェクトの基本クラスです。
 *
 * <p>サブクラスにリクエストに必要な情報を詰め、課金サービスへ送信します。
 * 送信できない場合はサービスへの接続後に送信するためキューに追加します。
 */
abstract class BillingRequest {

	/** BillingServiceオブジェクト. */
	final BillingService billingService;
	/** コマンドID. */
	private final int startId;
	/** Request Id. */
	protected long requestId;


	/**
	 * コンストラクタ.
	 * @param i_billingService BillingServiceオブジェクト
	 * @param i_startId コマンドID
	 */
	public BillingRequest(BillingService i_billingService, int i_startId) {
		this.billingService = i_billingService;
		this.startId = i_startId;
	}

	/**
	 * コマンドIDを返却します.
	 * @return コマンドID
	 */
	public int getStartId() {
		return startId;
	}

	/**
	 * リクエスト用のBundleを作成します.
	 * @param i_requestType リクエストタイプ
	 * @return Bundle
	 */
	protected Bundle makeRequestBundle(String i_requestType) {
		// Every request carries the request type, API version 1 and this app's package name.
		// Subclasses add their own keys afterwards.
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", i_requestType);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", this.billingService.getPackageName());
		return request;
	}

	/**
	 * RemoteException発生時に課金サービスへの参照を破棄します.
	 * @param i_e RemoteException
	 */
	protected void onRemoteException(RemoteException i_e) {
		// With the shared reference cleared, the next sendRequest returns false, so runOrQueue
		// binds again and queues the request.
		BillingService.marketBillingService = null;
	}

	/**
	 * Bundleからレスポンスコードを取り出します.
	 * @param i_methodName メソッド名
	 * @param i_request Bundle
	 */
	protected void processResponse(String i_methodName, Bundle i_request) {
		// Billing Serviceの処理結果を表すResponseCodeを取り出します。
		ResponseCode.fromOrdinal(i_request.getInt("RESPONSE_CODE"));
	}

	/**
	 * ResponseCodeに対する処理.
	 * @param i_rsponseCode ResponseCode
	 */
	protected void onResponseCode(ResponseCode i_rsponseCode) {
	}

	/**
	 * 実行リクエストの処理.
	 * @return 送信したかキューに追加した場合はtrue
	 */
	public boolean runOrQueue() {
		// Returns false only when sending failed and binding also failed. When binding starts, the
		// request waits in pendingRequests.
		boolean result = true;

		if (!sendRequest()) {
			if (this.billingService.bindToMarketBilling()) {
				BillingService.pendingRequests.add(this);
			} else {
				result = false;
			}
		}

		return result;

	}

	/**
	 * リクエストを送ります.
	 * @return true if successful
	 */
	public boolean sendRequest() {
		if (BillingService.marketBillingService != null) {
			try {
				requestId = callBillingService();
				// Only non-negative ids are recorded. NO_REQUEST_ID (-1) marks a request with no
				// later reply to match.
				if (requestId >= 0) {
					BillingService.sentRequests.put(Long.valueOf(requestId), this);
				}
				// Returns true once the call returns, even when no id was recorded.
				return true;
			} catch (RemoteException e) {
				onRemoteException(e);
			}
		}
		return false;
	}

	/**
	 * リクエストに必要な引数を送ります.
	 * @return request ID or BillingConstants.NO_REQUEST_ID
	 * @throws RemoteException
	 */
	protected abstract long callBillingService() throws RemoteException;

}
