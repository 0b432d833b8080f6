/*
 * SQLite-backed content provider for the packagelist table, reached through the authority in its
 * UriMatcher. bulkInsert writes all rows in one transaction and turns a clash on the unique
 * package name into an update of label and date. query and delete accept either the whole table or
 * a single row by _id. query registers the request URI for change notification, so its cursors
 * hear the client's notifyChange and delete's own notification.
 */
package jp.co.alneto.android.packageexplorer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class PackageListContentProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;

    private SQLiteOpenHelper dbHelper;

	private static final int PACKAGE_LIST = 1;
	private static final int PACKAGE_LIST_ID = 2;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// This literal must equal PackageListContract.THIS_AUTHORITY, or every URI built from
		// CONTENT_URI falls to NO_MATCH.
		uriMatcher.addURI("jp.co.alneto.android.tpackageexplorer.provider", "packagelist",    PACKAGE_LIST);
		uriMatcher.addURI("jp.co.alneto.android.tpackageexplorer.provider", "packagelist/#", PACKAGE_LIST_ID);
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the database only on the first getWritableDatabase or
		// getReadableDatabase call, so onCreate does no disk work.
		dbHelper = new PackageListDbHelper(getContext());
		return true;
	}
	
	/**
	 * Returns the number of rows newly inserted; rows updated after a clash are not counted. Any
	 * exception other than the constraint clash or a failed update leaves the transaction
	 * unmarked, so endTransaction rolls back the whole batch.
	 */
	private int insertOrUpdateRows(ContentValues[] initialValues) {
				
		int count = 0;
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();

		try {
        	for (int i = 0; i < initialValues.length; i++) {
        		// Parameters left unbound stay NULL. getAsString turns numbers into text, and
        		// SQLite's integer affinity stores that text in the integer columns as integers
        		// again.
        		SQLiteStatement statement = database.compileStatement(
        				"INSERT INTO 'packagelist'('uid', 'package_name', 'label_name', 'launch_package', " +
        				"'pre_install', 'update_date', 'package_icon') VALUES (?, ?, ?, ?, ?,  ?, ?);");
        		if (initialValues[i].getAsString(PackageListContract.UID) != null) {
        			statement.bindString(1, initialValues[i].getAsString(PackageListContract.UID));
        		}
        		if (initialValues[i].getAsString(PackageListContract.PACKAGE_NAME) != null) {
        			statement.bindString(2, initialValues[i].getAsString(PackageListContract.PACKAGE_NAME));
        		}
        		if (initialValues[i].getAsString(PackageListContract.LABEL_NAME) != null) {
        			statement.bindString(3, initialValues[i].getAsString(PackageListContract.LABEL_NAME));
        		}
        		if (initialValues[i].getAsString(PackageListContract.LAUNCH_PACKAGE) != null) {
        			statement.bindString(4, initialValues[i].getAsString(PackageListContract.LAUNCH_PACKAGE));
        		}
        		if (initialValues[i].getAsString(PackageListContract.PRE_INSTALL) != null) {
        			statement.bindString(5, initialValues[i].getAsString(PackageListContract.PRE_INSTALL));
        		}
        		if (initialValues[i].getAsString(PackageListContract.UPDATE_DATE) != null) {
        			statement.bindString(6, initialValues[i].getAsString(PackageListContract.UPDATE_DATE));
        		}
        		if (initialValues[i].getAsString(PackageListContract.PACKAGE_ICON) != null) {
                    statement.bindString(7, initialValues[i].getAsString(PackageListContract.PACKAGE_ICON));
                }
        		
        		// a package that already exists violates the unique constraint and is updated instead
        		boolean needUpdate = false;
        		try {
        			statement.executeInsert();
        			++ count;
        		} catch (SQLiteConstraintException e) {
        			if (statement != null) 
        				statement.close();
        			needUpdate = true;
        		}
        		
        		if (needUpdate) {
        			StringBuffer sbufUpdate = new StringBuffer();
        			ArrayList<String> updateArgs = new ArrayList<String>();
        			sbufUpdate.append("UPDATE packagelist SET ");
        			if (initialValues[i].getAsString(PackageListContract.LABEL_NAME) != null) {
        				sbufUpdate.append(PackageListContract.LABEL_NAME + " = ?, ");
        				updateArgs.add(initialValues[i].getAsString(PackageListContract.LABEL_NAME));
        			}
        			if (initialValues[i].getAsString(PackageListContract.UPDATE_DATE) != null) {
        				sbufUpdate.append(PackageListContract.UPDATE_DATE + " = ?, ");
        				updateArgs.add(initialValues[i].getAsString(PackageListContract.UPDATE_DATE));
        			}
        			// nothing to update when neither column was given
        			if (!updateArgs.isEmpty()) {
        				// drop the separator after the last assignment
        				sbufUpdate.setLength(sbufUpdate.length() - 2);
        				// With both label and date given, the statement becomes UPDATE packagelist
        				// SET label_name = ?, update_date = ? WHERE package_name = ?; with the
        				// package name bound third.
        				sbufUpdate.append(" WHERE " + PackageListContract.PACKAGE_NAME + " = ?;");
        				
        				SQLiteStatement statementUpdate = database.compileStatement(sbufUpdate.toString());
        				for (int j = 0; j < updateArgs.size(); j++) {
        					statementUpdate.bindString(j + 1, updateArgs.get(j));
        				}
        				String packageName = initialValues[i].getAsString(PackageListContract.PACKAGE_NAME);
        				if (packageName != null) {
        					// The package name binds after the SET arguments, at position
        					// updateArgs.size() + 1.
        					statementUpdate.bindString(updateArgs.size() + 1, packageName);
        				}
        				try {
        					statementUpdate.executeInsert();
        				} catch (SQLiteException e) {
        					// the row is left unchanged
        				}
        				if (statementUpdate != null)
        					statementUpdate.close();
        			}
        		}
        	}
        	// Commits every row of the batch at once, and only after the loop has handled all of
        	// them.
        	database.setTransactionSuccessful();
		} finally {
        	database.endTransaction();
		}
		
		return count;
	}
	
	/**
	 * SQLiteQueryBuilder combines a non-empty id with any caller selection using AND. For example,
	 * packagelist/5 with selection label_name = ? returns row 5 only if its label also matches.
	 */
	protected Cursor queryPackageList(String id, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables("packagelist");
	    
	    if (!TextUtils.isEmpty(id)) {
	      qb.appendWhere(PackageListContract._ID + "=" + id);
	    }
	    
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    
	    Cursor c = qb.query(
	      db, projection, selection, selectionArgs, null, null, sortOrder);
	    
	    return c;
	}

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int ret = 0;
        // Only the table URI accepts bulk writes; a single-row URI throws.
        switch (uriMatcher.match(uri)) {
        case PACKAGE_LIST:
            ret = insertOrUpdateRows(values);
            break;
        default:
            throw new IllegalArgumentException("Unknown Uri : " + uri);
        }
        
        return ret;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;
        SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
        case PACKAGE_LIST_ID:
            // Segment 1 is the numeric id after packagelist, for example 7 in packagelist/7, and
            // it is combined with any selection using AND.
            String id = uri.getPathSegments().get(1);
            ret = sqlDb.delete(
            		PackageListContract.THIS_TABLE_NAME, 
            		PackageListContract._ID + "=" + id
    		            +  (!TextUtils.isEmpty(selection)
    		              ? " AND (" 
    		              + selection 
    		              + ')' : ""), 
    		        selectionArgs);
            break;
        case PACKAGE_LIST:
            ret = sqlDb.delete(
            		PackageListContract.THIS_TABLE_NAME, 
            		selection, 
            		selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown Uri : " + uri);
        }

        // Observers of this URI are notified after every delete, even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        String ret = "";
        switch (uriMatcher.match(uri)) {
        case PACKAGE_LIST:
            ret = PackageListContract.CONTENT_PACKAGELIST_TYPE;
            break;
        case PACKAGE_LIST_ID:
            ret = PackageListContract.CONTENT_PACKAGELIST_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI : " + uri);
        }

        return ret;
    }

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		Cursor c = null;
		
		String myID = null;
		// Unlike bulkInsert and delete, an unmatched URI returns a null cursor instead of
		// throwing.
		switch (uriMatcher.match(uri)) {
		case PACKAGE_LIST_ID:
			myID = uri.getPathSegments().get(1);
			// fall through: query restricted to the given id
		case PACKAGE_LIST:
			c = queryPackageList(myID, projection, selection, selectionArgs, sortOrder);
			break;
		default:
			break;
		}
		
		if(c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
