/*
 * Lists packages from the package content provider, filtered by showAll and ordered by sortMode,
 * and opens a package's details either in the side pane or in a separate activity.
 * onActivityCreated reads the saved preferences, builds the first cursor and adapter, counts
 * installed apps and attaches the billing service. The sort and view dialogs, the billing observer
 * and the about screen's result all come back through reloadCursor or startLoadTask to rebuild the
 * list. Sorting depends on the in-app billing preference: without it the sort menu is disabled and
 * a fixed default is used. Between onResume and onPause, a content observer requeries the list
 * whenever provider data changes.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.alneto.android.packageexplorer.R;
import jp.co.alneto.android.packageexplorer.activity.about.AboutActivity;
import jp.co.alneto.android.packageexplorer.activity.packageinfo.PackageInfoFragment;
import jp.co.alneto.android.packageexplorer.activity.packageinfo.PkInfoFragmentActivity;
import jp.co.alneto.android.packageexplorer.inappbilling.BillingNotifier;
import jp.co.alneto.android.packageexplorer.inappbilling.BillingService;
import jp.co.alneto.android.packageexplorer.provider.PackageListClient;
import jp.co.alneto.android.packageexplorer.provider.PackageListContract;
import jp.co.alneto.android.packageexplorer.provider.PackageRecord;
import jp.co.alneto.android.packageexplorer.util.AppPreferences;

public class ApkListFragment extends ListFragment {
  /**
   * Position of the last clicked row; reset to 0 by resetCurrentChoice and saved as curChoice
   * across recreation.
   */
  private int currentChoice = 0;
  /**
   * Position whose details fragment is shown in the side pane; -1 means none, so the next click
   * always loads a fragment.
   */
  private int shownChoice = -1;
  /**
   * true lists every package and false only third-party ones; it also picks which count label
   * updateInstallCount writes.
   */
  boolean showAll = false;
  /**
   * Sort order passed to provider queries; sortChoice is only the item pre-checked in the sort
   * dialog, and the two can differ, e.g. 4 and 0 when billing is off.
   */
  int sortMode = 0;

  private TextView tabletLabelView = null;
  private TextView tabletNameView = null;
  private ImageView tabletIconView = null;
  private TextView installCountView = null;
  TextView sortLabelView =  null;
  /**
   * Count of installed applications without FLAG_SYSTEM, recomputed on each updateInstallCount
   * call.
   */
  private int thirdPartyCount = 0;
  int sortChoice = 0;

  BillingService billingService;
  ApkListAdapter adapter;
  private InstalledAppsTask loadTask;
  private boolean twoPane;
  /**
   * Raw result of getInstalledApplications; isSystemApp indexes into it, so it must be filled
   * before that method runs.
   */
  private List installedApps;
  private PackageManager packageManager;
  /**
   * Cursor backing the current adapter; it is closed before being replaced and again in onDestroy.
   */
  private Cursor cursor;
  private Handler handler;
  private ContentObserver contentObserver;
  boolean billingUnsupported = false;
  private ApkListPurchaseObserver billingObserver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Keeps this fragment instance across configuration changes, so its fields survive activity
    // recreation.
    setRetainInstance(true);
    ListView lv = getListView();
    lv.setFadingEdgeLength(0);
    lv.setCacheColorHint(0);
    lv.setDivider(getActivity().getResources().getDrawable(R.drawable.custom_divider));
    lv.setDrawSelectorOnTop(true);
    lv.setSelector(R.drawable.selector_stateful_translucent);
    registerForContextMenu(lv);
    this.packageManager = getActivity().getPackageManager();
    View detailView = getActivity().findViewById(R.id.details);
    // Two-pane mode is detected by the activity layout having a visible details container; the
    // tablet header views looked up below are used only in that mode.
    this.twoPane = ((detailView != null) && (detailView.getVisibility() == View.VISIBLE));

    if (savedInstanceState != null) {
        this.currentChoice = savedInstanceState.getInt("curChoice", 0);
        this.shownChoice = savedInstanceState.getInt("shownChoice", -1);
    }

    if (this.twoPane) {
      getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      this.tabletLabelView = (TextView)getActivity().findViewById(R.id.tablet_packagelabel);
      this.tabletNameView = (TextView)getActivity().findViewById(R.id.tablet_packagename);
      this.tabletIconView = (ImageView)getActivity().findViewById(R.id.tablet_app_icon);
    }

    this.installCountView= (TextView)getActivity().findViewById(R.id.install_appli_num);
    this.sortLabelView = (TextView)getActivity().findViewById(R.id.apklist_now_sort);
    AppPreferences preference = new AppPreferences();
    // With billing on, sortMode and sortChoice both come from the saved sort order; without it,
    // sortMode is fixed at 4, the label shows entry 3 and sortChoice stays 0.
    if (preference.getInAppBilling(getActivity())) {
    	     this.sortMode = preference.getSortOrder(getActivity());
    	     this.sortChoice = preference.getSortOrder(getActivity());
    	     this.showAll = preference.getPreInstall(getActivity());
    	} else {
    		 // デフォルト設定
    		  final String[] sortList=
    				     getResources().getStringArray(R.array.apklist_sort);
    		 this.sortMode = 4;
    		 this.sortLabelView.setText(sortList[3]);
    		 this.showAll= preference.getPreInstall(getActivity());
    	}

    if (preference.getInAppBilling(getActivity())) {
    	    final String[] sortList=
    				   getResources().getStringArray(R.array.apklist_sort);
   	   	// The saved sortMode must be a valid index into the apklist_sort array, or this lookup
   	   	// throws.
   	   	this.sortLabelView.setText(sortList[this.sortMode]);
       } else {
    		 // デフォルト設定
    		  final String[] sortList=
    				     getResources().getStringArray(R.array.apklist_sort);
    		 this.sortLabelView.setText(sortList[3]);
    	}

    reloadCursor(this.showAll, this.sortMode);
    updateInstallCount();
    this.handler = new Handler();
    // The observer posts through a Handler on this thread; it is registered with BillingNotifier
    // here and again in onStart, and onStop clears it.
    this.billingObserver = new ApkListPurchaseObserver(this, this.handler);
    this.billingService = new BillingService();
    this.billingService.attach(getActivity());
    BillingNotifier.setObserver(this.billingObserver);
    // This flag later disables the buy item in onPrepareOptionsMenu, whatever the billing
    // preference says.
    if (! this.billingService.isSupported()) {
      this.billingUnsupported = true;
      Toast.makeText(getActivity().getApplicationContext(), getString(R.string.android_market_no_support), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Reloads the installed list and counts non-system entries with isSystemApp, but writes the
   * count only when billing is on: with showAll it shows total minus third-party, otherwise the
   * third-party count. Example: 120 installed with 30 third-party and showAll true shows 90.
   */
  final void updateInstallCount() {
    this.installedApps = this.packageManager.getInstalledApplications(0);
    this.thirdPartyCount = 0;
    for (int i = 0; i < this.installedApps.size(); i++) {
      if (isSystemApp(i) == 0)
        this.thirdPartyCount += 1;
    }
   	 AppPreferences preference = new AppPreferences();
   	  if (preference.getInAppBilling(getActivity())){
   		 if (this.showAll)
           this.installCountView.setText(
        getActivity().getString(R.string.apk_list_install_all_count) + (this.installedApps.size() - this.thirdPartyCount));
      else
          this.installCountView.setText(
        getActivity().getString(R.string.apk_list_install_third_count) + this.thirdPartyCount);
   	 }
  }

  /**
   * Queries the unfiltered list with sort 0 and starts a background load only when the provider
   * holds no rows, so later starts reuse the stored data.
   */
  private void reloadIfEmpty()
  {
      Cursor cursor = PackageListClient.queryPackages(getActivity().getApplicationContext(), true, 0);
      if (cursor.getCount() == 0) {
          startLoadTask();
      }
      if (cursor != null) {
        cursor.close();
      }
  }

  /**
   * Closes the previous cursor before querying, so only one stays open, then wraps the new cursor
   * in a fresh adapter; callers pass the filter and sort they want, since this method doesn't read
   * the fields itself.
   */
  void reloadCursor(boolean showAllApplications, int sortingOrder) {
    if (this.cursor != null)
      this.cursor.close();
    this.cursor = PackageListClient.queryPackages(getActivity().getApplicationContext(), showAllApplications, sortingOrder);

    this.adapter = new ApkListAdapter(getActivity().getApplicationContext(), this.cursor);
    setListAdapter(this.adapter);
	   }

  private void startLoadTask() {
      // Each call builds a new task bound to the current list adapter and showAll flag.
      this.loadTask = new InstalledAppsTask(getActivity(), getListAdapter(), this.showAll);
      this.loadTask.execute(new String[0]);
  }

  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.apklist_activity_context_menu, menu);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
    mi.inflate(R.menu.apklist_activity_menu, menu);
  }

  /**
   * Sort is enabled and buy disabled only while the billing preference is set; when billing is
   * unsupported, buy is disabled in either case.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
      super.onPrepareOptionsMenu(menu);
      AppPreferences preference = new AppPreferences();
      if (preference.getInAppBilling(getActivity())) {
          menu.findItem(R.id.sort).setEnabled(true);
          menu.findItem(R.id.buy).setEnabled(false);
          menu.findItem(R.id.buy).setIcon(R.drawable.ic_menu_buy_disable);
      }
      else {
    	  menu.findItem(R.id.sort).setEnabled(false);
          menu.findItem(R.id.buy).setEnabled(true);
          menu.findItem(R.id.buy).setIcon(R.drawable.ic_menu_buy);
      }

      if (this.billingUnsupported){
          menu.findItem(R.id.buy).setEnabled(false);
          menu.findItem(R.id.buy).setIcon(R.drawable.ic_menu_buy_disable);
      }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The record is fetched again with the same showAll and sortMode as the list, so the menu
    // position maps to the row the user pressed.
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    PackageRecord packageRecord = PackageListClient.getPackage(getActivity()
    																.getApplicationContext(),
    																this.showAll,
    																this.sortMode,
    																menuInfo.position);

    switch (item.getItemId()) {
    case R.id.uninstall:
      Uri uninstallPackageUri = Uri.parse("package:" + packageRecord.packageName);
      Intent intent = new Intent("android.intent.action.DELETE", uninstallPackageUri);
      try {
        startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
        String warnMessage = getActivity()
        								.getString(R.string.context_menu_error_uninstall);
        Toast.makeText(getActivity(), warnMessage, Toast.LENGTH_SHORT).show();
      }
      break;

    case R.id.applicationmanager:
      intent = new Intent();
      String pkg = "com.android.settings.ApplicationPkgName";
      String cls = "com.android.settings.InstalledAppDetails";

      // Above API level 8, the settings details action is sent with a package URI; on older levels
      // the settings details class is started directly, with the extra key "pkg" on level 8 and
      // the longer key below it.
      if (Build.VERSION.SDK_INT > 8) {
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", packageRecord.packageName, null);
        intent.setData(uri);
      } else {
        if (Build.VERSION.SDK_INT == 8)
          pkg = "pkg";
        intent.setAction("android.intent.action.VIEW");
        intent.setClassName("com.android.settings", cls);
        intent.putExtra(pkg, packageRecord.packageName);
      }

      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        String warnMessage = getActivity().getString(R.string.context_menu_error_application_manager);
        Toast.makeText(getActivity(), warnMessage, Toast.LENGTH_SHORT).show();
      }
      break;

    case R.id.googleplay:
      // Searches the store by exact package name; if no app can handle the intent, a toast is
      // shown instead of a crash.
      Uri marketUri = Uri.parse("market://search?q=pname:" + packageRecord.packageName);
      Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
      try
      {
        startActivity(marketIntent);
      }
      catch (ActivityNotFoundException e)
      {
        String warnMessage = getActivity().getString(R.string.context_menu_error_market);
        Toast.makeText(getActivity(), warnMessage, Toast.LENGTH_SHORT).show();
      }
      break;

    default:
      break;
    }
    // Returning false leaves the item free for the framework's normal handling.
    return false;
  }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.refresh:
      // Refresh, sort and view change clear the remembered selection first, because the row order
      // or contents are about to change.
      resetCurrentChoice();
      startLoadTask();
      break;
    case R.id.sort:
      resetCurrentChoice();
      final String[] sortList=
       getResources().getStringArray(R.array.apklist_sort);
      new AlertDialog.Builder(getActivity())
       .setTitle(R.string.menu_sort)
       .setSingleChoiceItems(sortList, sortChoice,  new SortChoiceListener(this)).show();
      break;
    case R.id.viewchange:
      resetCurrentChoice();

      // The view dialog's first entry means all applications and the second third-party only, the
      // same mapping ViewModeListener uses.
      int checkedViewType = 0;
      if (this.showAll)
        checkedViewType = 0;
      else
        checkedViewType = 1;

      final String[] viewChangeList=
       getResources().getStringArray(R.array.view_change);
      new AlertDialog.Builder(getActivity())
       .setTitle(R.string.menu_view_change)
       .setSingleChoiceItems(viewChangeList, checkedViewType, new ViewModeListener(this)).show();
      break;
    case R.id.about:
    	Intent intent=new Intent(getActivity().getApplicationContext(), AboutActivity.class);
        // Request code 0 is matched in onActivityResult, where result code 9 from the about screen
        // is handled.
        this.startActivityForResult(intent, 0);
        break;
    case R.id.buy:

        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.in_app_billing_info)
                .setMessage(R.string.in_app_billing_info_detail)
                .setPositiveButton(R.string.ok, new PurchaseConfirmListener(this))
                .setNegativeButton(R.string.cancel, new CancelListener(this))
               .show();
        break;
    default:
        break;
    }

     return false;
  }


    // 商品IDが一致した場合にソート順と表示を更新する

 void applySortOrder(String directPurchaseId, String productId,
		boolean debugModeView, int selectedIndex) {
	// Nothing happens unless both ids are equal. With debugModeView true, the label follows the
	// new sortMode; otherwise the label shows entry 3 and the third-party count is capped at 5, so
	// 12 apps show as 5 and 3 show as 3. A background load then starts.
	if (directPurchaseId.equals(productId)) {

	this.resetCurrentChoice();
	this.sortMode = selectedIndex;
	this.reloadCursor(this.showAll, this.sortMode);
	// ラベル更新
	final String[] sortList=
	        getResources().getStringArray(R.array.apklist_sort);

    if (debugModeView == true)
    	this.sortLabelView.setText(sortList[this.sortMode]);
    else
    	{
    	    this.sortLabelView.setText(sortList[3]);
    	    if (this.thirdPartyCount >= 5)
    	    {
    	    	int thirdPartyCountTrunc = 5;
     	   	this.installCountView.setText(
     	   		getActivity().getString(R.string.apk_list_install_third_count) + thirdPartyCountTrunc);
     	   	}
     	   	else
     	   		{
     	   			this.installCountView.setText(
     	   					getActivity().getString(R.string.apk_list_install_third_count) + this.thirdPartyCount);
     	   		}
    		}

    this.startLoadTask();
    	}
	}


  private void resetCurrentChoice() {
    this.currentChoice = 0;
    this.shownChoice = -1;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered again on each start because onStop clears it, so billing callbacks reach this
    // fragment only while it is started.
    BillingNotifier.setObserver(this.billingObserver);
    this.reloadIfEmpty();
  }

  @Override
  public void onStop() {
    super.onStop();
    BillingNotifier.clearObserver(this.billingObserver);
  }

  @Override
  public void onDestroy() {
    if (this.cursor != null)
      this.cursor.close();
    // Matches the attach call made in onActivityCreated.
    this.billingService.dispose();
    super.onDestroy();
  }

  /**
   * Returns 1 when the installedApps entry at position has FLAG_SYSTEM and 0 otherwise; a failed
   * lookup also gives 0, so that package counts as third-party.
   */
  private int isSystemApp(int position)
  {
    try {
      boolean isSystemApp=false;
      PackageInfo packageInfo = this.packageManager
                                .getPackageInfo(((ApplicationInfo)this.installedApps.get(position)).packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

      if ((packageInfo.applicationInfo != null) && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)) {
        isSystemApp = true;
      }
      return isSystemApp ? 1 : 0;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return 0;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    String listLabelName = "";
    String listPkName = "";
    // A separate cursor with the list's filter and sort is opened just to read this row's package
    // and label names, then closed.
    Cursor cursor = PackageListClient.queryPackages(getActivity().getApplicationContext(), this.showAll, this.sortMode);
    if ((cursor != null) && (cursor.getCount() != 0)) {
      cursor.moveToPosition(position);
      listPkName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
      listLabelName = cursor.getString(cursor.getColumnIndexOrThrow("label_name"));
        cursor.close();
      // The icon view may be missing from the activity layout, which is why it is checked for
      // null.
      ImageView updateRightIcon = (ImageView)getActivity().findViewById(R.id.bootRightIcon);
      if (updateRightIcon != null) {
        updateRightIcon.setVisibility(View.GONE);
      }

      if (this.twoPane) {
        this.tabletLabelView.setVisibility(View.VISIBLE);
        this.tabletNameView.setVisibility(View.VISIBLE);
        this.tabletLabelView.setText(listLabelName);
        this.tabletNameView.setText(listPkName);
        try {
          if (this.tabletIconView != null) {
            this.tabletIconView.setVisibility(View.VISIBLE);
            this.tabletIconView.setImageDrawable(this.packageManager.getApplicationIcon(listPkName));
          }
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
      Bundle arguments = new Bundle();
      arguments.putInt("position", position);
      arguments.putString("packagename", listPkName);
      arguments.putCharSequence("labelname", listLabelName);
      showPackageDetails(arguments);
    }
  }



  /**
   * Records the position. In two-pane mode it checks the row and replaces the details fragment
   * only when a different row is picked, so clicking row 3 twice loads it once; otherwise it
   * starts PkInfoFragmentActivity with the same bundle.
   */
  private void showPackageDetails(Bundle arguments) {
    int position = arguments.getInt("position");
    this.currentChoice = position;
    if (this.twoPane) {
      getListView().setItemChecked(position, true);
      if (this.shownChoice != this.currentChoice) {
        PackageInfoFragment pkInfoFragment = PackageInfoFragment.newInstance(arguments);
        // Flushes pending transactions first, so the replace acts on the fragment actually
        // attached in the details container.
        this.getFragmentManager().executePendingTransactions();
        FragmentTransaction ts = this.getFragmentManager().beginTransaction();
        ts.replace(R.id.details, pkInfoFragment);
        ts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ts.commit();
        this.shownChoice = position;
      }
    } else {
      Intent intent = new Intent();
      intent.setClass(this.getActivity(), PkInfoFragmentActivity.class);
      intent.putExtra("package_detail", arguments);
      this.startActivity(intent);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
      // Requerying the existing cursor brings in changes made while paused, such as packages
      // removed through the uninstall screen.
      this.adapter.getCursor().requery();
      this.adapter.notifyDataSetChanged();
    }
    // A new observer is made on each resume and unregistered in onPause, so at most one is
    // registered at a time.
    this.contentObserver = new ApkListObserver(this, new Handler());
    getActivity().getContentResolver()
                     .registerContentObserver(PackageListContract.CONTENT_URI,
                                              true,
                                              this.contentObserver);
  }

  @Override
  public void onPause()
  {
    getActivity().getContentResolver().unregisterContentObserver(this.contentObserver);
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
      super.onSaveInstanceState(outState);
      outState.putInt("curChoice", this.currentChoice);
      outState.putInt("shownChoice", this.shownChoice);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {

   switch (requestCode)
   {
 		case 0 :

 		    // Result 9 comes from the about screen's gesture listener. The billing preference is
 		    // turned on only if it was off; applySortOrder then runs with equal ids and debug view
 		    // on, which applies sort mode 0 with its label, and the debug mode flag is stored.
 		    if (resultCode == 9)
 			 {
 			   	AppPreferences preference = new AppPreferences();
 				if (preference.getInAppBilling(getActivity().getApplicationContext()) == false)
 				 {
     				preference.setInAppBilling(getActivity().getApplicationContext(), true);

     				this.applySortOrder("jp.co.alneto.android.tpackageexplorer.fullrelease",
              				"jp.co.alneto.android.tpackageexplorer.fullrelease", true,
              				0);
     				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.buy_complete), Toast.LENGTH_SHORT).show();
     				preference.setDebugMode(getActivity().getApplicationContext(), true);
     		   }
 			 }

 			break;

 		default:
 			break;

    }
   super.onActivityResult(requestCode, resultCode, data);
  }


}
