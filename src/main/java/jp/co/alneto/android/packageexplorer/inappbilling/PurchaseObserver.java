/*
 * Abstract receiver of billing callbacks, bound to an Activity and a Handler, with four callbacks
 * for subclasses to implement. Purchase-state changes arrive through postPurchaseStateChanged and
 * are wrapped in a PurchaseStateNotifier posted to the Handler, so onPurchaseStateChanged runs on
 * the Handler's thread. startIntentSender launches a billing PendingIntent through the Activity's
 * startIntentSender, which the constructor finds once by reflection. When that lookup failed, it
 * uses PendingIntent.send instead.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import java.lang.reflect.Method;

/**
 * 課金処理のコールバックを受け取るクラスです。
 *
 * <p>購入状態の変更は Handler を介して Activity スレッド上で通知されます。
 */
public abstract class PurchaseObserver {

	/** メソッドパラメータタイプ. */
	private static final Class[] START_INTENT_SENDER_SIGNATURE = new Class[] {
		IntentSender.class, Intent.class, int.class, int.class, int.class
	};

	/** Activity. */
	private final Activity activity;
	/** Handler. */
	private final Handler handler;
	/** メソッド. */
    private Method startIntentSenderMethod;
	/** startIntentSenderArgs. */
    private Object startIntentSenderArgs[] = new Object[5];


	/**
	 * コンストラクタ.
	 * @param i_activity Activity
	 * @param i_handler Handler
	 */
	public PurchaseObserver(Activity i_activity, Handler i_handler) {
		this.activity = i_activity;
		this.handler = i_handler;

		// The lookup runs once here, and every startIntentSender call reuses its result.
		findStartIntentSenderMethod();
	}

	/**
	 * メソッドを見つける.
	 */
	private void findStartIntentSenderMethod() {
		try {
			// getMethod finds public methods, inherited ones included; a failed lookup leaves
			// null, which selects the send fallback.
			this.startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIGNATURE);
		} catch (SecurityException e) {
			this.startIntentSenderMethod = null;
		} catch (NoSuchMethodException e) {
			this.startIntentSenderMethod = null;
		}
	}

	/**
	 * カスタマイズされたアクティビティで IntentSender を開始します。
	 * @param i_intent IntentSender
	 * @param i_fillInIntent デフォルトインテント
	 */
    void startIntentSender(PendingIntent i_intent, Intent i_fillInIntent) {
        if (this.startIntentSenderMethod != null) {
        	// Activity の startIntentSender が使える場合はリフレクションで呼び出します。
            try {
                // The args array is a field refilled on each call; the three zeros are flagsMask,
                // flagsValues and extraFlags, so no intent flags change.
                this.startIntentSenderArgs[0] = i_intent.getIntentSender();
                this.startIntentSenderArgs[1] = i_fillInIntent;
                this.startIntentSenderArgs[2] = Integer.valueOf(0);
                this.startIntentSenderArgs[3] = Integer.valueOf(0);
                this.startIntentSenderArgs[4] = Integer.valueOf(0);
                // Any failure from the reflective call is swallowed, so the caller is never told
                // the launch failed.
                this.startIntentSenderMethod.invoke(this.activity, this.startIntentSenderArgs);
            } catch (Exception e) {
            }
        } else {
            try {
				// Sends with result code 0 and merges the fill-in intent into the PendingIntent's
				// intent; a cancelled PendingIntent is ignored.
				i_intent.send(this.activity, 0, i_fillInIntent);
			} catch (PendingIntent.CanceledException e) {
			}
        }
    }

	/**
	 * ConfirmNotification の応答を受け取るメソッドです。
	 * @see ResponseCode
	 */
	public abstract void onConfirmNotification(ConfirmNotification i_confirmNotification, ResponseCode i_responseCode);

	/**
	 * MarketBillingService に対してトランザクション復元のレスポンスをハンドリングするメソッドです。
	 * @see ResponseCode
	 */
	public abstract void onRestoreTransactions(RestoreTransactions i_restoreTransactions, ResponseCode i_responseCode);

	/**
	 * 購入ステータスが変更されたことを通知するメソッドです。
	 */
	public abstract void onPurchaseStateChanged(PurchaseState i_purchaseState, String i_productId, int i_quantity, long i_puretimeMs, String i_payload);

	/**
	 * アプリケーション内請求がサポートされているかどうかを報告するメソッドです。
	 */
	public abstract void onBillingSupported(boolean i_supported);

	/**
	 * Activity スレッド上で購入状態の変更を通知します。
	 * @param i_purchaseState 購入状態
	 * @param i_productId プロダクトID
	 * @param i_quantity quantity
	 * @param i_purchaseTimeMs 購入日時
	 * @param i_developerPayload developer defined payload
	 */
	void postPurchaseStateChanged(PurchaseState i_purchaseState, String i_productId, int i_quantity, long i_purchaseTimeMs, String i_developerPayload) {
		// 通知スレッドを Activiti スレッドへポストします。
		this.handler.post(new PurchaseStateNotifier(this, i_purchaseState, i_productId, i_quantity, i_purchaseTimeMs, i_developerPayload));
	}

}
