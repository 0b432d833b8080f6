package jp.co.alneto.android.packageexplorer.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * マーケットからの通知(IN_APP_NOTIFY, RESPONSE_CODE, PURCHASE_STATE_CHANGED)をBillingServiceに渡します。
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context i_context, Intent i_intent) {
		// The action and extras go on to the service unchanged.
		Intent intent = new Intent(i_intent);
		intent.setClass(i_context, BillingService.class);
		i_context.startService(intent);
	}
}
