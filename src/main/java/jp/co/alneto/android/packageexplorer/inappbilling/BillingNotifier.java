package jp.co.alneto.android.packageexplorer.inappbilling;

import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;

/**
 * サービスからcallbackを送信するクラスです。
 */
public class BillingNotifier {

	/** PurchaseObserverオブジェクト. */
	static PurchaseObserver observer;


	/**
	 * IntentSenderをスタートします.
	 * @param i_intent PendingIntent
	 * @param i_intentSender IntentSende
	 */
	public static void startIntentSender(PendingIntent i_intent, Intent i_intentSender) {
		// Calls made while no observer is registered are dropped.
		if (observer != null) {
			observer.startIntentSender(i_intent, i_intentSender);
		}
	}

	/**
	 * ConfirmNotificationの情報を通知します.
	 * @param i_context Context
	 * @param i_confirmNotification ConfirmNotification
	 * @param i_responseCode ResponseCode
	 */
	public static void forwardConfirmNotification(Context i_context, ConfirmNotification i_confirmNotification, ResponseCode i_responseCode) {
		if (observer != null) {
			observer.onConfirmNotification(i_confirmNotification, i_responseCode);
		}
	}

	/**
	 * RestoreTransactionsの情報を通知します.
	 * @param i_context Context
	 * @param i_restoreTransactions RestoreTransactions
	 * @param i_responseCode ResponseCode
	 */
	public static void forwardRestoreTransactions(Context i_context, RestoreTransactions i_restoreTransactions, ResponseCode i_responseCode) {
		if (observer != null) {
			observer.onRestoreTransactions(i_restoreTransactions, i_responseCode);
		}
	}

	/**
	 * PurchaseStateの情報を通知します.
	 * @param i_context Context
	 * @param i_purchaseState 購入状態
	 * @param i_productId プロダクトID
	 * @param i_receipJSONData レシートJSONデータ
	 * @param i_purchaseTimeMs 購入日
	 * @param i_developerPayload Developerペイロード
	 */
	public static void postPurchaseStateChanged(Context i_context, PurchaseState i_purchaseState, String i_productId, String i_receipJSONData, long i_purchaseTimeMs, String i_developerPayload) {
		// Each change starts a new thread that writes preferences and then notifies the observer.
		// The receipt JSON is not passed on.
		Thread task = new Thread(new PurchaseStateTask(i_purchaseState, i_productId, i_context, i_purchaseTimeMs, i_developerPayload));
		task.start();
	}

	/**
	 * PurchaseObserverを設定します.
	 * @param i_observer PurchaseObservero
	 */
	public static synchronized void setObserver(PurchaseObserver i_observer) {
		// setObserver and clearObserver lock BillingNotifier.class, the same lock
		// PurchaseStateTask holds while it reads observer.
		observer = i_observer;
	}

	/** 課金サポート確認の結果を通知します。. */
	public static void forwardBillingSupported(boolean i_response) {
		if (observer != null) {
			observer.onBillingSupported(i_response);
		}
	}

	/**
	 * PurchaseObserverを解除します.
	 */
	public static synchronized void clearObserver(PurchaseObserver i_observer) {
		// The argument is not compared, so any registered observer is cleared.
		observer = null;
	}
}
