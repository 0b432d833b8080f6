/*
 * Links the app to the market's billing service and handles the market broadcasts that
 * BillingReceiver forwards. The public request methods each build a BillingRequest and hand it to
 * runOrQueue. onServiceConnected then sends the queued requests in order. handleCommand routes
 * RESPONSE_CODE back to the request with that ID, turns IN_APP_NOTIFY into a purchase-information
 * request, and for PURCHASE_STATE_CHANGED posts each order and confirms its notification. The
 * connection and both request collections are static, so every instance shares them: the one used
 * through attach and the one the system starts.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import com.android.vending.billing.IMarketBillingService;

/**
 * マーケットの課金サービスとの接続と、マーケットからの通知の処理を行うサービスです。
 */
public class BillingService extends Service implements ServiceConnection {

	/** マーケットの課金サービス. */
	static IMarketBillingService marketBillingService;
	/** 接続後に送信するリクエストのキュー. */
	static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	/** 送信済みのリクエスト(Request ID → リクエスト). */
	static HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * サービスとして起動せずに使う場合に、Contextを設定します.
	 * @param i_context Context
	 */
	public void attach(Context i_context) {
		// Lets an instance created with new, rather than started by the system, use the given
		// Context for bindService and unbindService.
		attachBaseContext(i_context);
	}

	/**
	 * 課金がサポートされているかを確認します。結果はBillingNotifierから通知されます.
	 * @return マーケットに接続できない場合はfalse
	 */
	public boolean isSupported() {
		return new CheckBillingSupported(this).runOrQueue();
	}

	/**
	 * トランザクションのリストアを要求します.
	 * @return 送信したかキューに追加した場合はtrue
	 */
	public boolean restoreTransactions() {
		return new RestoreTransactions(this).runOrQueue();
	}

	/**
	 * アイテムの購入を要求します.
	 * @param i_productId プロダクトID
	 * @param i_developerPayload developer defined payload
	 * @return 送信したかキューに追加した場合はtrue
	 */
	public boolean requestPurchase(String i_productId, String i_developerPayload) {
		return new ConfirmNotification(this, i_productId, i_developerPayload).runOrQueue();
	}

	/**
	 * マーケットの課金サービスにバインドします.
	 * @return バインドを開始できた場合はtrue
	 */
	boolean bindToMarketBilling() {
		try {
			Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			// Setting the package aims the implicit bind at the market app alone; a
			// SecurityException from bindService is reported as false.
			intent.setPackage("com.android.vending");
			return bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			return false;
		}
	}

	/** 課金サービスとの接続を解除します. */
	public void dispose() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// 接続していない
		}
	}

	@Override
	public void onServiceConnected(ComponentName i_name, IBinder i_service) {
		// A connection without a binder counts as not connected: the queue waits and no rebind
		// is started.
		if (i_service == null) {
			return;
		}
		marketBillingService = IMarketBillingService.Stub.asInterface(i_service);
		BillingRequest request;
		// peek before remove keeps a request that fails to send at the head, so after the rebind
		// it goes first; with [A, B], A is sent and removed, B fails and stays queued.
		while ((request = pendingRequests.peek()) != null) {
			if (!request.sendRequest()) {
				bindToMarketBilling();
				return;
			}
			pendingRequests.remove();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName i_name) {
		marketBillingService = null;
	}

	@Override
	public IBinder onBind(Intent i_intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent i_intent, int i_flags, int i_startId) {
		if (i_intent != null) {
			handleCommand(i_intent, i_startId);
		}
		return START_NOT_STICKY;
	}

	/**
	 * BillingReceiverから渡されたマーケットの通知を処理します.
	 * @param i_intent Intent
	 * @param i_startId コマンドID
	 */
	void handleCommand(Intent i_intent, int i_startId) {
		String action = i_intent.getAction();
		if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// Removing by ID means a second RESPONSE_CODE for the same request finds nothing; a
			// missing request_id becomes -1.
			BillingRequest request = sentRequests.remove(Long.valueOf(i_intent.getLongExtra("request_id", -1)));
			if (request != null) {
				request.onResponseCode(ResponseCode.fromOrdinal(i_intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal())));
			}
		} else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			String[] notifyIds = { i_intent.getStringExtra("notification_id") };
			new GetPurchaseInformation(this, i_startId, notifyIds).runOrQueue();
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = i_intent.getStringExtra("inapp_signed_data");
			// When parsePurchases returns null, nothing is posted and nothing is confirmed.
			ArrayList purchases = PurchaseVerifier.parsePurchases(signedData, i_intent.getStringExtra("inapp_signature"));
			if (purchases == null) {
				return;
			}
			ArrayList<String> notifyIds = new ArrayList<String>();
			for (Object item : purchases) {
				Purchase purchase = (Purchase) item;
				// Every order is posted, but only orders that carry a notification ID are
				// confirmed back to the market.
				if (purchase.notificationId != null) {
					notifyIds.add(purchase.notificationId);
				}
				BillingNotifier.postPurchaseStateChanged(this, purchase.purchaseState, purchase.productId, signedData, purchase.purchaseTime, purchase.developerPayload);
			}
			if (!notifyIds.isEmpty()) {
				new ConfirmNotifications(this, i_startId, notifyIds.toArray(new String[0])).runOrQueue();
			}
		}
	}
}
