/*
 * Handles in-app billing callbacks for an ApkListFragment, using that fragment's billingService
 * and billingUnsupported fields and its applySortOrder method. When billing is supported, a
 * restore of past transactions is requested once, and AppPreferences records that it was
 * requested. Purchase state changes are forwarded to applySortOrder for a fixed pair of product
 * ids. Errors and results are reported with short toasts. Every callback reaches the UI through
 * fragment.getActivity(), so the callbacks need the fragment attached to an activity.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import jp.co.alneto.android.packageexplorer.R;
import jp.co.alneto.android.packageexplorer.inappbilling.ConfirmNotification;
import jp.co.alneto.android.packageexplorer.inappbilling.PurchaseObserver;
import jp.co.alneto.android.packageexplorer.inappbilling.PurchaseState;
import jp.co.alneto.android.packageexplorer.inappbilling.ResponseCode;
import jp.co.alneto.android.packageexplorer.inappbilling.RestoreTransactions;
import jp.co.alneto.android.packageexplorer.util.AppPreferences;

class ApkListPurchaseObserver extends PurchaseObserver {
	final ApkListFragment fragment;
	public ApkListPurchaseObserver(ApkListFragment fragment, Handler handler) {
		// The base PurchaseObserver receives the activity and handler; the activity is read from
		// the fragment at construction time.
		super(fragment.getActivity(), handler);
		this.fragment = fragment;
	}

	@Override
	public void onConfirmNotification(ConfirmNotification confirmNotification,
			ResponseCode response) {
		// Successful and user-cancelled responses produce no message; any other response code
		// shows an error toast.
		if (response != ResponseCode.RESULT_OK && response != ResponseCode.RESULT_USER_CANCELED) {
			Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getString(R.string.request_purchase_response_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRestoreTransactions(RestoreTransactions restore, ResponseCode response) {
	}
	@Override
	public void onPurchaseStateChanged(PurchaseState purchaseState, String sku,
			int quantity, long orderTime, String productId) {
        // The keep-screen-on window flag is cleared on every state change, before the state is
        // examined.
        fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (purchaseState == PurchaseState.PURCHASED) {
			// Each recognised state passes a test product id and then the full-release product id
			// together with the received sku, so applySortOrder runs twice per state; PURCHASED
			// passes true and 0, while CANCELED and REFUNDED pass false and 4.
			fragment.applySortOrder("android.test.purchased", sku, true, 0);
			fragment.applySortOrder("jp.co.alneto.android.tpackageexplorer.fullrelease", sku, true, 0);
			Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getString(R.string.buy_complete), Toast.LENGTH_SHORT).show();
		}
		if (purchaseState == PurchaseState.CANCELED) {
			Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getString(R.string.buy_cancel), Toast.LENGTH_SHORT).show();
			fragment.applySortOrder("android.test.canceled", sku, false, 4);
			fragment.applySortOrder("jp.co.alneto.android.tpackageexplorer.fullrelease", sku, false, 4);
		}
		if (purchaseState == PurchaseState.REFUNDED) {
			fragment.applySortOrder("android.test.refunded", sku, false, 4);
			fragment.applySortOrder("jp.co.alneto.android.tpackageexplorer.fullrelease", sku, false, 4);
		}
	}

	

	@Override
	public void onBillingSupported(boolean supported) {
		// When billing is supported, a restore is requested only if the stored billing flag is
		// false.
		if (supported) {
			AppPreferences preferences = new AppPreferences();
			if (!preferences.getInAppBilling(fragment.getActivity())) {
				// Requests the restore through the fragment's billing service, then records in
				// preferences that a restore was requested.
				fragment.billingService.restoreTransactions();
				preferences.setInAppBillingRestore(fragment.getActivity(), true);
				Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getString(R.string.in_app_billing_request_restore), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Records on the fragment that billing is unavailable before telling the user.
			fragment.billingUnsupported = true;
			Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getString(R.string.android_market_no_support), Toast.LENGTH_SHORT).show();
		}
	}
}
