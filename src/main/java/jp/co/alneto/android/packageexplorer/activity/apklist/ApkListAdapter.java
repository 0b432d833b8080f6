/*
 * Binds rows of the package-list cursor to the apk_list_row layout. newView inflates a row once
 * and stores its child views, a date formatter and a reusable Date in an ApkListRowHolder tag.
 * bindView, called for each visible row, turns the cursor's current row into a PackageRecord and
 * fills the holder's views. Icons are loaded from the PackageManager on every bind and passed
 * through IconCache. The cursor is passed with autoRequery false, so InstalledAppsTask refreshes
 * the list by requerying it.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.alneto.android.packageexplorer.R;
import jp.co.alneto.android.packageexplorer.provider.PackageListClient;
import jp.co.alneto.android.packageexplorer.provider.PackageRecord;

public class ApkListAdapter extends ResourceCursorAdapter{
	
	private Context context;
	/**
	 * Taken once from the constructor's context and reused by every bindView call for icon
	 * lookups.
	 */
	private PackageManager packageManager;
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param cursor Cursor
	 */
	public ApkListAdapter(Context context, Cursor cursor) {
	    super(context, R.layout.apk_list_row, cursor, false);
	    this.context = context;
        this.packageManager = this.context.getPackageManager();
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	    // newView always sets this tag, so every row reaching bindView carries a holder.
	    ApkListRowHolder holder = (ApkListRowHolder)view.getTag();
	    PackageRecord record = PackageListClient.fromCursor(cursor);
	    holder.packageNameView.setText(record.packageName);
	    holder.labelView.setText(record.labelName);
	    // The holder's Date is reused instead of being allocated on each bind; Date.setTime treats
	    // updateDate as epoch milliseconds.
	    holder.date.setTime(record.updateDate);
        // Shows the localized prefix followed by the date as four-digit year, two-digit month and
        // two-digit day, separated by slashes.
        holder.updateDateView.setText(context.getString(R.string.app_updatetime)+holder.dateFormat.format(holder.date));
        
        Drawable drawable = null;
        // For a package that no longer exists, NameNotFoundException clears the icon view, so a
        // recycled row shows no other package's icon.
        try {
            drawable = packageManager.getApplicationIcon(record.packageName);
            // The local variable keeps the drawable strongly reachable, so reading it back from
            // the cache returns the icon just stored.
            IconCache.putDrawable(record.packageName, drawable);
            holder.iconView.setImageDrawable(IconCache.getDrawable(record.packageName));
        } catch (NameNotFoundException e) {
            holder.iconView.setImageDrawable(null);
        }
	}
	
	/**
	 * ビューを作成します。
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    View view = super.newView(context, cursor, parent);
	    ApkListRowHolder holder = new ApkListRowHolder();
	    holder.packageNameView = (TextView)view.findViewById(R.id.apkList_packageName);
	    holder.labelView = (TextView)view.findViewById(R.id.apkList_packageLabel);
	    holder.updateDateView = (TextView)view.findViewById(R.id.apkList_updateDate);
	    holder.iconView = (ImageView)view.findViewById(R.id.apkList_App_Icon);
	    
	    // A new row starts with no icon until bindView supplies one.
	    holder.iconView.setImageDrawable(null);
	    // Each row keeps its own formatter, so bindView never has to allocate one.
	    holder.dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	    holder.date = new Date();
	    
	    view.setTag(holder);
	    return view;
	}

}
