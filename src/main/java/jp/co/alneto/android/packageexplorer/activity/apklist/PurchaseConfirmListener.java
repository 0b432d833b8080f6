/*
 * Positive-button handler for the purchase dialog: it keeps the activity's screen on, asks the
 * fragment's billing service to buy the full release product with an empty second argument, then
 * closes the dialog.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.content.DialogInterface;
import android.view.WindowManager;

 // 課金確認処理
 class PurchaseConfirmListener implements DialogInterface.OnClickListener
     {
	final ApkListFragment fragment;
    PurchaseConfirmListener(ApkListFragment fragment) {
			this.fragment = fragment;
		}

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            this.fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.fragment.billingService.requestPurchase("jp.co.alneto.android.tpackageexplorer.fullrelease", "");
            dialog.dismiss();
        }
    }
