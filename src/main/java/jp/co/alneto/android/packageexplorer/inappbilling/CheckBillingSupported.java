/*
 * Asks the billing service whether in-app billing is supported, and passes true to the observer
 * only when RESPONSE_CODE equals RESULT_OK's ordinal; any other code passes false.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * アプリケーション内課金がサポートされているかを確認するリクエストです。
 */
class CheckBillingSupported extends BillingRequest {

	/** BillingService. */
	final BillingService billingService2;


	/**
	 * コンストラクタ.
	 * @param i_service BillingService
	 */
	public CheckBillingSupported(BillingService i_service) {
		super(i_service, -1);
		this.billingService2 = i_service;
	}

	/**
	 * MarketBillingServiceにリクエストを送ります。
	 * @see BillingRequest#callBillingService()
	 */
	@Override
	protected long callBillingService() throws RemoteException {
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
		BillingNotifier.forwardBillingSupported(ResponseCode.RESULT_OK.ordinal() == response.getInt("RESPONSE_CODE"));
		// NO_REQUEST_ID is negative, so sendRequest does not record this request in sentRequests.
		return BillingConstants.NO_REQUEST_ID;
	}

}
