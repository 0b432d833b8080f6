/*
 * Gives each Robolectric test the application. Before each test it clears by reflection the static
 * state the app keeps: the preferences cache, the billing connection, the pending and sent
 * requests, and the BillingNotifier observer. This is needed because statics outlive a single
 * test. The helpers start the package list, read its rows as label|package|date strings, read a
 * TextView's text from an activity or a row, and rebuild the options menu before reading it.
 */
package jp.co.alneto.android.packageexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.alneto.android.packageexplorer.activity.fragment.FragmentBaseLayout;
import jp.co.alneto.android.packageexplorer.inappbilling.BillingNotifier;
import jp.co.alneto.android.packageexplorer.inappbilling.BillingService;
import jp.co.alneto.android.packageexplorer.util.AppPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the app's tests: a fresh phone per test, and the app's static state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected ActivityController<FragmentBaseLayout> list;

	@Before
	public void freshApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		field(AppPreferences.class, "preferences").set(null, null);
		field(BillingService.class, "marketBillingService").set(null, null);
		((Collection<?>) field(BillingService.class, "pendingRequests").get(null)).clear();
		((Map<?, ?>) field(BillingService.class, "sentRequests").get(null)).clear();
		field(BillingNotifier.class, "observer").set(null, null);
	}

	/**
	 * getDeclaredField finds only fields declared on that class, not inherited ones; setAccessible
	 * opens private ones for get and set.
	 */
	static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Installs count downloaded apps, "App 0" .. with uids 10100 .., one day apart. */
	protected void installApps(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each app is one day (86400000 ms) newer than the one before, so App 3 has the time
			// of App 0 plus three days.
			PhoneStart.install("com.example.app" + i, "App " + i, 10100 + i, false, 1700049600000L + i * 86400000L);
		}
	}

	protected FragmentBaseLayout startList() throws Exception {
		list = Robolectric.buildActivity(FragmentBaseLayout.class).setup();
		PhoneStart.settle();
		return list.get();
	}

	/** The rows the list shows, each "label|package|date". */
	protected static List<String> rows(Activity activity) {
		ListView view = (ListView) activity.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		// A null convertView makes the adapter build every row afresh, so rows off screen are read
		// too.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			android.view.View row = view.getAdapter().getView(i, null, view);
			rows.add(text(row, R.id.apkList_packageLabel) + "|" + text(row, R.id.apkList_packageName) + "|"
					+ text(row, R.id.apkList_updateDate));
		}
		return rows;
	}

	protected static String text(Object parent, int id) {
		android.view.View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: ((android.view.View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	protected static Menu optionsMenu(Activity activity) {
		// The menu is rebuilt only once the main looper runs the invalidation, so the looper is
		// idled before the menu is read.
		activity.invalidateOptionsMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu();
	}
}
