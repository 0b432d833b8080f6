/*
 * Sends CONFIRM_NOTIFICATIONS with the notification IDs of the orders handleCommand received and
 * passes the reply to processResponse. It returns the market's request ID, or NO_REQUEST_ID when
 * the reply has none.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * 購入情報を受け取ったことをマーケットに通知します。
 */
class ConfirmNotifications extends BillingRequest {

	/** 通知ID. */
	final String[] notifyIds;

	ConfirmNotifications(BillingService i_service, int i_startId, String[] i_notifyIds) {
		super(i_service, i_startId);
		this.notifyIds = i_notifyIds;
	}

	@Override
	protected long callBillingService() throws RemoteException {
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", this.notifyIds);
		Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
		processResponse("confirmNotifications", response);
		return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
	}
}
