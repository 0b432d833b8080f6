/*
 * Request that asks the billing service to restore all transactions. It sends a fresh nonce and
 * returns the service's REQUEST_ID, so sendRequest can record it in sentRequests. On a
 * RemoteException, the nonce is dropped through PurchaseVerifier.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * 全トランザクションをリストアするリクエストです。
 */
public class RestoreTransactions extends BillingRequest {

	/** nonce. */
	long nonce;
	/** BillingService. */
	final BillingService billingService3;


	/**
	 * コンストラクタ.
	 * @param i_service BillingService
	 */
	public RestoreTransactions(BillingService i_service) {
		super(i_service, -1);
		this.billingService3 = i_service;
	}

	/* (非 Javadoc)
	 * 親クラスの処理に加え、nonceを破棄します。
	 * @see BillingRequest#onRemoteException(android.os.RemoteException)
	 */
	@Override
	protected void onRemoteException(RemoteException e) {
		super.onRemoteException(e);
		PurchaseVerifier.removeNonce(this.nonce);
	}

	/**
	 * RESTORE_TRANSACTIONSの応答を確認することのみなので、
	 * ResponseCodeを渡すだけにします。
	 * @see BillingRequest#onResponseCode(ResponseCode)
	 */
	@Override
	protected void onResponseCode(ResponseCode i_responseCode) {
		BillingNotifier.forwardRestoreTransactions(billingService3, this, i_responseCode);
	}

	/**
	 * MarketBillingServiceにリクエストを送ります。
	 * @see BillingRequest#callBillingService()
	 */
	@Override
	protected long callBillingService() throws RemoteException {
		// The nonce is stored before sending so onRemoteException can remove it if the call fails.
		this.nonce = PurchaseVerifier.generateNonce();
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", this.nonce);
		Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
		// The base processResponse only decodes the code and does not call onResponseCode.
		processResponse("restoreTransactions", response);
		// A response without REQUEST_ID yields -1, which sendRequest does not record.
		return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
	}

}
