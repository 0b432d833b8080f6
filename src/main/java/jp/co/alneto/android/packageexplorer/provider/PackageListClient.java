/*
 * Static helpers that move PackageRecord objects into and out of the package list provider through
 * the ContentResolver at CONTENT_URI. Records become ContentValues for bulkInsert, and query rows
 * are read back with fromCursor. queryPackages builds the pre-install filter and sort order, which
 * getPackage reuses to fetch a single row by position.
 */
package jp.co.alneto.android.packageexplorer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class PackageListClient {
	
	/**
	 * Every element must be a PackageRecord or the cast throws. All rows go to the provider in one
	 * bulkInsert, and observers of CONTENT_URI are then notified. The returned count covers only
	 * newly inserted rows, not existing packages that were updated.
	 */
	public static int insertPackages(Context context, ArrayList packageList) {
		
        ContentValues[] values = new ContentValues[packageList.size()];
        for (int i = 0; i < packageList.size(); i++) {
            values[i] = toContentValues((PackageRecord) packageList.get(i));
        }
        int count = context.getContentResolver().bulkInsert(PackageListContract.CONTENT_URI, values);
        
        context.getContentResolver().notifyChange(PackageListContract.CONTENT_URI, null);

		return count;
	}
	
    /**
     * A field holding its unset marker is left out: 0 for rowId and uid, -1 for launchPackage,
     * preInstall and updateDate, and null for strings and the icon. A new PackageRecord starts
     * with 0 in its int fields, so launchPackage and preInstall must be set to -1 explicitly to be
     * omitted.
     */
    public static ContentValues toContentValues(PackageRecord record) {

        ContentValues values = new ContentValues();
        if (record.rowId != 0)
            values.put(PackageListContract._ID, Long.valueOf(record.rowId));
        if (record.uid != 0)
            values.put(PackageListContract.UID, Long.valueOf(record.uid));
        if (record.packageName != null)
            values.put(PackageListContract.PACKAGE_NAME, record.packageName);
        if (record.labelName != null)
            values.put(PackageListContract.LABEL_NAME, record.labelName);
        if (record.launchPackage != -1)
            values.put(PackageListContract.LAUNCH_PACKAGE, Integer.valueOf(record.launchPackage));
        if (record.preInstall != -1)
            values.put(PackageListContract.PRE_INSTALL, Integer.valueOf(record.preInstall));
        if (record.updateDate != -1)
            values.put(PackageListContract.UPDATE_DATE, Long.valueOf(record.updateDate));
        if (record.packageIcon != null)
            values.put(PackageListContract.PACKAGE_ICON, record.packageIcon);

        return values;
    }
	
	public static Cursor queryPackages(Context context, boolean preInstall, int orderBy) {

	    // The flag maps to pre_install = 1 or 0; rows holding any other value, or null, match
	    // neither.
	    String where = PackageListContract.PRE_INSTALL + " = ?";
        String[] selectionArgs;
        if (preInstall) {
            selectionArgs = new String[] { Integer.toString(1) };
        } else {
            selectionArgs = new String[] { Integer.toString(0) };
        }
        
        String sortOrder;
        // 0 and 1 sort by update date, newest or oldest first; 2 and 3 sort by label, ascending or
        // descending. 4 appends LIMIT 5 to the sort clause, so at most five rows come back. Any
        // other value leaves the order to the database.
        switch (orderBy) {
            case 0:
                sortOrder = PackageListContract.UPDATE_DATE + " DESC";
                break;
                
            case 1:
                sortOrder = PackageListContract.UPDATE_DATE + " ASC";
                break;

            case 2:
                sortOrder = PackageListContract.LABEL_NAME + " ASC";
                break;

            case 3:
                sortOrder = PackageListContract.LABEL_NAME + " DESC";
                break;

            case 4:
                sortOrder = PackageListContract.LABEL_NAME + " DESC LIMIT 5";
                break;

            default:
                sortOrder = null;
                break;
        }
        
        Cursor cursor = context.getContentResolver()
                .query(PackageListContract.CONTENT_URI, null, where, selectionArgs, sortOrder);
        
		return cursor;
	}

	/**
	 * index is a position in the same filtered, sorted result that queryPackages returns and must
	 * lie within its row count. The cursor is closed before returning, and null comes back only
	 * when the query yields no cursor.
	 */
	public static PackageRecord getPackage(Context context, boolean preInstall, int orderBy, int index) {
		
		PackageRecord packageRecord = null;
		
		Cursor cursor = queryPackages(context, preInstall, orderBy);
		if (cursor != null) {
			cursor.moveToPosition(index);
			packageRecord = fromCursor(cursor);
			cursor.close();
		}
		
		return packageRecord;
	}
	
	/**
	 * Reads the current row by column name, so the cursor must include every packagelist column,
	 * as the null projection in queryPackages does; rowId and uid are read with getInt.
	 */
	public static PackageRecord fromCursor(Cursor cursor) {
        PackageRecord details = new PackageRecord();
        details.rowId = cursor.getInt(cursor
                .getColumnIndex(PackageListContract._ID));
        details.uid = cursor.getInt(cursor
                .getColumnIndex(PackageListContract.UID));
        details.packageName = cursor.getString(cursor
                .getColumnIndex(PackageListContract.PACKAGE_NAME));
        details.labelName = cursor.getString(cursor                
                .getColumnIndex(PackageListContract.LABEL_NAME));
        details.launchPackage = cursor.getInt(cursor           
                .getColumnIndex(PackageListContract.LAUNCH_PACKAGE));
        details.preInstall = cursor.getInt(cursor           
                .getColumnIndex(PackageListContract.PRE_INSTALL));
        details.updateDate = cursor.getLong(cursor
                .getColumnIndex(PackageListContract.UPDATE_DATE));
        details.packageIcon = cursor.getBlob(cursor
                .getColumnIndex(PackageListContract.PACKAGE_ICON));

        return details;
    }
	
	public static void deleteAll(Context context) {
        context.getContentResolver().delete(PackageListContract.CONTENT_URI, null, null);
	}
	
	/**
	 * True when the table holds at least one row of either pre-install kind; featureMode does not
	 * affect the result.
	 */
	public static boolean hasPackages(Context context, int featureMode) {
		
	    Cursor cursor = context.getContentResolver()
        .query(PackageListContract.CONTENT_URI, null, null, null, null);

        if (cursor == null) {
            return false;
        }
        
        int count = 0;
        if (cursor != null)
            count = cursor.getCount();
        
        if (count == 0) {
            return false;
        } 

        return true;
    }
	
	/**
	 * Every row with this uid is deleted, which can be more than one package because uid is not
	 * unique.
	 */
	public static void deleteByUid(Context context, int uid) {
		
        String where = PackageListContract.UID + "=?";
        String[] selectionArgs = { String.valueOf(uid) };
        context.getContentResolver().delete(PackageListContract.CONTENT_URI, where, selectionArgs);
	}
}
