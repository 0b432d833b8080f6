/*
 * Checks the billing flow against the market object that PhoneStart.prepare(true) returns. That
 * object records each request Bundle, can be set to answer a request type with a code, queues
 * orders for the app, and lists the notification IDs the app confirmed. prepare(false) starts
 * without a market. The cases cover start-up, buying, an order that clears the purchase, and an
 * unissued nonce.
 */
package jp.co.alneto.android.packageexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.android.vending.billing.MarketBillingStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.alneto.android.packageexplorer.util.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTest {
	/**
	 * Product ID of the full version, sent as ITEM_ID and used in queued orders.
	 */
	private static final String FULL = "jp.co.alneto.android.tpackageexplorer.fullrelease";

	@Test
	public void startWithTheStoreRestoresAndOffersTheFullVersion() throws Exception {
		MarketBillingStandIn market = PhoneStart.prepare(true);
		Menu menu = optionsMenu(startList());
		// On start the list asks whether billing is supported and then restores transactions, in
		// that order, and records in shared preferences that the restore was requested.
		assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), types(market));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.in_app_billing_request_restore)));
		assertTrue(app.getSharedPreferences("app_shared_preferences", 0).getBoolean("in_app_billing_restore", false));
		assertBuy(menu, true, R.drawable.ic_menu_buy);
		assertFalse(menu.findItem(R.id.sort).isEnabled());
	}

	@Test
	public void startWithoutAStoreSaysBillingIsNotSupported() throws Exception {
		PhoneStart.prepare(false);
		Menu menu = optionsMenu(startList());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.android_market_no_support)));
		assertBuy(menu, false, R.drawable.ic_menu_buy_disable);
	}

	private static void assertBuy(Menu menu, boolean enabled, int icon) {
		MenuItem buy = menu.findItem(R.id.buy);
		assertEquals(enabled, buy.isEnabled());
		// The icon is compared by the drawable resource it was made from.
		assertEquals(icon, shadowOf(buy.getIcon()).getCreatedFromResId());
	}

	@Test
	public void buyRequestsThePurchaseAndStartsTheCheckout() throws Exception {
		MarketBillingStandIn market = PhoneStart.prepare(true);
		Activity activity = startList();
		buy(activity);
		// The purchase request is the last one recorded.
		Bundle request = market.requests.get(market.requests.size() - 1);
		assertEquals("REQUEST_PURCHASE", request.getString("BILLING_REQUEST"));
		assertEquals(FULL, request.getString("ITEM_ID"));
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		String error = app.getString(R.string.request_purchase_response_error);
		assertFalse(ShadowToast.showedToast(error));
		// Once REQUEST_PURCHASE is answered with code 6, the next buy shows the error toast that
		// the first buy did not show.
		market.answer("REQUEST_PURCHASE", 6);
		buy(activity);
		assertTrue(ShadowToast.showedToast(error));
	}

	private static void buy(Activity activity) throws InterruptedException {
		shadowOf(activity).clickMenuItem(R.id.buy);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog's positive button sends the purchase.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneStart.settle();
	}

	@Test
	public void refundReachesTheAppAndAnUnsignedPurchaseIsRejected() throws Exception {
		installApps(6);
		new AppPreferences().setInAppBilling(app, true);
		MarketBillingStandIn market = PhoneStart.prepare(true);
		Activity activity = startList();
		assertEquals(7, rows(activity).size());
		// An order in state 2 for the full version clears the purchase preference, brings back the
		// reverse name order, cuts the list from seven rows to five, and confirms notify-1.
		market.queueOrder(FULL, 2);
		PhoneStart.settle();
		assertFalse(new AppPreferences().getInAppBilling(app));
		assertEquals("名前の逆順 (Z→A)", text(activity, R.id.apklist_now_sort));
		assertEquals("ダウンロード:5", text(activity, R.id.install_appli_num));
		assertEquals(5, rows(activity).size());
		assertEquals(Arrays.asList("notify-1"), market.confirmed);
		// An order in state 0 then changes neither the preference nor the confirmed IDs.
		market.queueOrder(FULL, 0);
		PhoneStart.settle();
		assertFalse(new AppPreferences().getInAppBilling(app));
		assertEquals(Arrays.asList("notify-1"), market.confirmed);
	}

	@Test
	public void aStateChangeForANonceTheAppDidNotIssueIsIgnored() throws Exception {
		new AppPreferences().setInAppBilling(app, true);
		PhoneStart.prepare(true);
		startList();
		// Hand-made order data with nonce 42 and an empty signature, broadcast to the app's own
		// package; the purchase preference must stay set.
		String refund = "{\"nonce\":42,\"orders\":[{\"productId\":\"" + FULL + "\",\"purchaseState\":2,\"purchaseTime\":1}]}";
		app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
				.putExtra("inapp_signed_data", refund).putExtra("inapp_signature", ""));
		PhoneStart.settle();
		assertTrue(new AppPreferences().getInAppBilling(app));
	}

	private static List<String> types(MarketBillingStandIn market) {
		List<String> types = new ArrayList<String>();
		for (Bundle request : market.requests) {
			types.add(request.getString("BILLING_REQUEST"));
		}
		return types;
	}
}
