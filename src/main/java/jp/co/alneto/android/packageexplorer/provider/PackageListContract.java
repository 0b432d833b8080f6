/*
 * Names shared by the client, the provider and the database helper: the authority, MIME types,
 * content URI, table name and column names. _ID comes from BaseColumns.
 */
package jp.co.alneto.android.packageexplorer.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PackageListContract implements BaseColumns {
	
	/**
	 * Must match the literal that the provider registers in its UriMatcher.
	 */
	public static final String THIS_AUTHORITY = "jp.co.alneto.android.tpackageexplorer.provider";
	
    public static final String CONTENT_PACKAGELIST_TYPE =
    	"vnd.android.cursor.dir/vnd.jp.packageexplorer.android.packagelist";
    
    public static final String CONTENT_PACKAGELIST_ITEM_TYPE =
        "vnd.android.cursor.item/vnd.jp.packageexplorer.android.packagelist"; 
    
	public static final Uri CONTENT_URI =
		Uri.parse("content://" + THIS_AUTHORITY + "/packagelist");

	public static final String THIS_TABLE_NAME = "packagelist";
    
	public static final String UID = "uid";
    
	public static final String PACKAGE_NAME = "package_name";
	
	public static final String LABEL_NAME = "label_name";
	
	public static final String LAUNCH_PACKAGE = "launch_package";
	
	public static final String PRE_INSTALL = "pre_install";
	
	public static final String UPDATE_DATE = "update_date";
	
	public static final String PACKAGE_ICON = "package_icon";
	
}
