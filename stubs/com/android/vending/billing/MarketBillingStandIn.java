/*
 * STAND-IN, not app code: plays the app store's in-app billing service on the Robolectric phone,
 * for a customer who has not paid. It holds no signing key, so every signature it sends is empty.
 * Only a test's own call (answer, queueOrder) changes what it says.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingStandIn extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;

	private final Context context;
	private final HashMap<String, Integer> answers = new HashMap<String, Integer>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** Every request the app sent, in order. */
	public final List<Bundle> requests = new ArrayList<Bundle>();
	/** The notification ids the app confirmed. */
	public final List<String> confirmed = new ArrayList<String>();
	private long nextRequestId = 1;

	public MarketBillingStandIn(Context context) {
		this.context = context;
	}

	/** A test's own call: answer this request type with another response code. */
	public void answer(String requestType, int responseCode) {
		answers.put(requestType, responseCode);
	}

	/** A test's own call: the store holds an order and announces it with IN_APP_NOTIFY. */
	public void queueOrder(String productId, int purchaseState) throws JSONException {
		String notificationId = "notify-" + (orders.size() + 1);
		orders.add(new JSONObject().put("notificationId", notificationId).put("orderId", "order-" + (orders.size() + 1))
				.put("productId", productId).put("purchaseState", purchaseState).put("purchaseTime", System.currentTimeMillis()));
		send(context.getPackageName(), new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		requests.add(request);
		String type = request.getString("BILLING_REQUEST");
		String app = request.getString("PACKAGE_NAME");
		Integer answer = answers.get(type);
		int code = answer != null ? answer : "REQUEST_PURCHASE".equals(type) ? RESULT_USER_CANCELED : RESULT_OK;
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", "CHECK_BILLING_SUPPORTED".equals(type) ? code : RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(type)) {
			return response;
		}
		long requestId = nextRequestId++;
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(type)) {
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0, checkout, PendingIntent.FLAG_IMMUTABLE));
		}
		send(app, new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId).putExtra("response_code", code));
		List<String> notifyIds = request.containsKey("NOTIFY_IDS") ? Arrays.asList(request.getStringArray("NOTIFY_IDS")) : null;
		if ("CONFIRM_NOTIFICATIONS".equals(type)) {
			confirmed.addAll(notifyIds);
		} else if ("RESTORE_TRANSACTIONS".equals(type) || "GET_PURCHASE_INFORMATION".equals(type)) {
			JSONArray held = new JSONArray();
			for (JSONObject order : orders) {
				if (notifyIds == null || notifyIds.contains(order.optString("notificationId"))) {
					held.put(order);
				}
			}
			try {
				String signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", held).toString();
				send(app, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
						.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return response;
	}

	private void send(String app, Intent intent) {
		context.sendBroadcast(intent.setPackage(app));
	}
}
