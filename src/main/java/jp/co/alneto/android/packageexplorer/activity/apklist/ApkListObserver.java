/*
 * Listens for changes under the observed provider URI, requeries the fragment's current adapter
 * cursor and tells the adapter to redraw; it reads fragment.adapter at call time, so it follows
 * each adapter replacement.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.database.ContentObserver;
import android.os.Handler;

/*
 *  Observer class for catching update
 */
class ApkListObserver extends ContentObserver {
	final ApkListFragment fragment;

    ApkListObserver(ApkListFragment fragment, Handler handler) {
		super(handler);
	      this.fragment = fragment;
	}

    @Override
    public void onChange(boolean selfChange) {
	      super.onChange(selfChange);
	      this.fragment.adapter.getCursor().requery();
	      this.fragment.adapter.notifyDataSetChanged();
	}
}
