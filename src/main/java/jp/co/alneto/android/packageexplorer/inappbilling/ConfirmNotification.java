/*
 * Requests a purchase by sending REQUEST_PURCHASE with the product ID and, when it is non-empty,
 * the developer payload. It hands the returned PURCHASE_INTENT to BillingNotifier to start the
 * checkout and returns the request ID the market gave. The market's later response code goes back
 * through BillingNotifier.forwardConfirmNotification.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

/**
 * アイテムの購入をリクエストします。
 */
public class ConfirmNotification extends BillingRequest {

	/** プロダクトID. */
	final String productId;
	/** developer defined payload. */
	final String developerPayload;

	/**
	 * コンストラクタ.
	 * @param i_service BillingService
	 * @param i_productId プロダクトID
	 * @param i_developerPayload developer defined payload
	 */
	public ConfirmNotification(BillingService i_service, String i_productId, String i_developerPayload) {
		// -1 is passed as the start ID, since this request comes from the app's own
		// requestPurchase call and not from a start command.
		super(i_service, -1);
		this.productId = i_productId;
		this.developerPayload = i_developerPayload;
	}

	@Override
	protected void onResponseCode(ResponseCode i_responseCode) {
		BillingNotifier.forwardConfirmNotification(billingService, this, i_responseCode);
	}

	@Override
	protected long callBillingService() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", this.productId);
		if (!TextUtils.isEmpty(this.developerPayload)) {
			request.putString("DEVELOPER_PAYLOAD", this.developerPayload);
		}
		Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		if (pendingIntent == null) {
			// Without a PURCHASE_INTENT no checkout starts, and NO_REQUEST_ID is returned.
			return BillingConstants.NO_REQUEST_ID;
		}
		// The observer starts the market's checkout with this PendingIntent.
		BillingNotifier.startIntentSender(pendingIntent, new Intent());
		return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
	}
}
