/*
 * Rebuilds the stored package list in an AsyncTask. onPreExecute counts the installed apps, shows
 * a non-cancelable progress dialog, empties the package table through PackageListClient and
 * requeries the list's cursor. doInBackground converts each ApplicationInfo into a record and
 * inserts them all. onPostExecute dismisses the dialog, recounts, shows a free-version toast when
 * billing is not recorded, and requeries again. installedApps is filled by updateInstallCount, so
 * onPreExecute must run before loadApps reads it.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.alneto.android.packageexplorer.R;
import jp.co.alneto.android.packageexplorer.provider.PackageListClient;
import jp.co.alneto.android.packageexplorer.util.AppInfoFactory;
import jp.co.alneto.android.packageexplorer.util.AppPreferences;

/**
 * インストールしたアプリ情報を取得し、表示をするAsyncTaskクラスです。
 * 
 *
 */
public class InstalledAppsTask extends AsyncTask {

	/**
	 * パッケージマネージャ
	 */
	private PackageManager packageManager;

	/**
	 * インストールしたアプリの件数
	 */
	private int thirdPartyCount = 0;

	/**
	 * アプリ情報の一覧
	 */
	private List installedApps;

	/**
	 * プログレスダイアログ
	 */
	private ProgressDialog progressDialog;

	/**
	 * リストアダプタ
	 */
	private ListAdapter listAdapter;

	/**
	 * アクティビティ
	 */
	private Activity activity;
	
	/**
	 * 表示モード(true:システムアプリも含んだすべての件数／false:サードパーティアプリのみの件数)
	 */
	private boolean showAll = false;
	
	
	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param listAdapter リストアダプタ
	 * @param showAll 表示モード(true:システムアプリも含んだすべての件数／false:サードパーティアプリのみの件数)
	 * 
	 */
	public InstalledAppsTask(Activity activity, ListAdapter listAdapter, boolean showAll) {
		this.activity = activity;
		this.listAdapter = listAdapter;
		packageManager = this.activity.getPackageManager();
		// Looked up once in the activity's current layout; every updateInstallCount call writes to
		// it.
		installCountView = (TextView) this.activity.findViewById(R.id.install_appli_num);
		this.showAll = showAll;
	}
	
	private TextView installCountView = null;
	/**
	 * インストールしたアプリの数を更新します。
	 */
	private void updateInstallCount() {
		// This also refreshes installedApps, the list that loadApps later iterates.
		installedApps = packageManager.getInstalledApplications(0);
		thirdPartyCount = 0;
		// サードパーティアプリのみをカウント
		for (int i = 0; i < installedApps.size(); i++) {
			// An isSystemApp result of 0 counts the app as third-party.
			if (AppInfoFactory.isSystemApp(packageManager, (ApplicationInfo)installedApps.get(i)) == 0) {
				thirdPartyCount++;
			}
		}

		// Preferencesを取得し、課金が済んでいない場合は、5個にします。
		AppPreferences appPreferences = new AppPreferences();
		// With billing recorded, showAll selects the all-count label with installedApps.size()
		// minus thirdPartyCount; for example, 120 installed and 30 third-party shows 90. Otherwise
		// the third-party count is shown.
		if (appPreferences.getInAppBilling(activity)) {
			if (showAll) {
				installCountView.setText(activity.getString(R.string.apk_list_install_all_count) + (installedApps.size() - thirdPartyCount));
			} else {
				installCountView.setText(activity.getString(R.string.apk_list_install_third_count) + thirdPartyCount);
			}
		} else {
			// Without billing, the shown third-party count is capped at 5: 12 shows 5, and 3 shows
			// 3.
			if (thirdPartyCount >= 5) {
				installCountView.setText(activity.getString(R.string.apk_list_install_third_count) + 5);
			} else {
				installCountView.setText(activity.getString(R.string.apk_list_install_third_count) + thirdPartyCount);
			}
		}
	}
	
	/**
	 * リスト表示を更新します。
	 */
	private void requeryCursor() {
		Cursor cursor = null;
		// A wrapping adapter is unwrapped first; in either case the adapter reached must be a
		// CursorAdapter, or the cast throws.
		if (listAdapter instanceof WrapperListAdapter) {
			cursor = ((CursorAdapter)((WrapperListAdapter)listAdapter).getWrappedAdapter()).getCursor();
		} else {
			cursor = ((CursorAdapter)listAdapter).getCursor();
		}
		// A null or closed cursor is skipped, so requery never runs on it.
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.requery();
			} catch (Exception e) {
				// 非表示なのでエラー時の対策は不要
			}
		}
	}

	protected Boolean loadApps(String... urls) {
		// A task that is already cancelled inserts nothing and returns false.
		if (!isCancelled()) {
			ArrayList packageRecords = new ArrayList();
			for (int i = 0; i < installedApps.size(); i++) {
				ApplicationInfo info = (ApplicationInfo) installedApps.get(i);

				// アプリ名-インストール日時を内部DBに登録
				packageRecords.add(AppInfoFactory.createAppInfo(packageManager, info));
			}
			// All records are inserted in one call after the loop, so the table stays empty until
			// every app has been converted.
			PackageListClient.insertPackages(activity.getApplicationContext(), packageRecords);
			return true;
		} else {
			return false;
		}
	}
	protected void handlePostExecute(Boolean result) {
		if (result) {
			try {
				// Dismissal errors are ignored, so a dialog whose window is gone does not stop the
				// recount and list refresh.
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {}
			// Recounting after the insert makes the label match the current install state.
			updateInstallCount();
			// 課金してくれていない場合はメッセージを表示
			AppPreferences appPreferences = new AppPreferences();

			if (!appPreferences.getInAppBilling(activity)) {
				try {
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.free_version_info), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {}
			}
			
			requeryCursor();
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadApps((String[])params);
	}

	@Override
	protected void onCancelled() {
		// アクティビティを閉じる
		activity.finish();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		handlePostExecute((Boolean)result);
	}

	@Override
	protected void onPreExecute() {
		// Counting first fills installedApps for doInBackground and updates the label before the
		// dialog appears.
		updateInstallCount();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.apk_list_get_message));
		progressDialog.setIndeterminate(true);
		// Back presses and outside touches don't dismiss the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new ApkListCancelListener(this));
		progressDialog.show();
		// Emptying the table and requerying clears the visible list before the background load
		// refills it.
		PackageListClient.deleteAll(activity.getApplicationContext());
		requeryCursor();
		super.onPreExecute();
	}
	
}
