/*
 * Opens packagelist.db and creates the packagelist table, with column names taken from
 * PackageListContract and _ID as an autoincrement key. The unique constraint on package_name is
 * what makes the provider's bulk insert fall back to an update for a package it already holds.
 */
package jp.co.alneto.android.packageexplorer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PackageListDbHelper extends SQLiteOpenHelper {
    
    private static final String DB_NAME = "packagelist.db";
    /**
     * Raising this value runs onUpgrade, which drops the table and recreates it empty, losing all
     * stored rows.
     */
    private static final int DB_VER = 2;

    public PackageListDbHelper(Context context) {
      super(context, DB_NAME, null, DB_VER);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
    	database.execSQL(
    	"create table " + PackageListContract.THIS_TABLE_NAME + " (" +
            PackageListContract._ID + " integer primary key autoincrement," +
            PackageListContract.UID + " integer," +
            PackageListContract.PACKAGE_NAME + " text," +
            PackageListContract.LABEL_NAME + " text," +
            PackageListContract.LAUNCH_PACKAGE + " integer," +
            PackageListContract.PRE_INSTALL + " integer," +
            PackageListContract.UPDATE_DATE + " integer," +
            PackageListContract.PACKAGE_ICON + " blob," +
            "unique ( " + PackageListContract.PACKAGE_NAME + " ) " +
    	");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	database.execSQL("drop table if exists " + PackageListContract.THIS_TABLE_NAME);
    	onCreate(database);
    }

}
