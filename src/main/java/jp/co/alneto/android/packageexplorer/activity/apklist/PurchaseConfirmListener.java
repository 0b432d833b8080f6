package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.content.DialogInterface;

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
            this.fragment.getActivity().getWindow().addFlags(128);
            this.fragment.billingService.requestPurchase("jp.co.alneto.android.tpackageexplorer.fullrelease", "");
            dialog.dismiss();
        }
    }
