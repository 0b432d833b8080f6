/*
 * Asks the market for the orders behind IN_APP_NOTIFY IDs by sending GET_PURCHASE_INFORMATION with
 * a nonce from PurchaseVerifier.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * 通知IDに対応する購入情報をリクエストします。
 */
class GetPurchaseInformation extends BillingRequest {

	/** nonce. */
	long nonce;
	/** 通知ID. */
	final String[] notifyIds;

	GetPurchaseInformation(BillingService i_service, int i_startId, String[] i_notifyIds) {
		super(i_service, i_startId);
		this.notifyIds = i_notifyIds;
	}

	@Override
	protected void onRemoteException(RemoteException e) {
		super.onRemoteException(e);
		PurchaseVerifier.removeNonce(this.nonce);
	}

	@Override
	protected long callBillingService() throws RemoteException {
		// A fresh nonce is made on each send, and a failed remote call removes it again through
		// onRemoteException.
		this.nonce = PurchaseVerifier.generateNonce();
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", this.nonce);
		request.putStringArray("NOTIFY_IDS", this.notifyIds);
		Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
		processResponse("getPurchaseInformation", response);
		return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
	}
}
