/*
 * Drives the installed-package list through Robolectric. It covers loading, refresh, sorting and
 * view switching, each row's context menu, the About screen, and package broadcasts. Each case
 * installs packages, prepares the phone with or without the market, starts the list, and compares
 * the rows read as label|package|date strings. Whether the purchase preference is set decides the
 * default sort and which menu items are enabled.
 */
package jp.co.alneto.android.packageexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.alneto.android.packageexplorer.activity.about.AboutActivity;
import jp.co.alneto.android.packageexplorer.inappbilling.BillingNotifier;
import jp.co.alneto.android.packageexplorer.provider.PackageListClient;
import jp.co.alneto.android.packageexplorer.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ApkListTest extends AppTest {
	/**
	 * Prefix of the app's own row, matched with startsWith so that its date is not compared.
	 */
	private static final String OWN = "パッケージ情報|jp.co.alneto.android.packageexplorer|";

	@Test
	public void startLoadsInstalledAppsIntoTheFreeList() throws Exception {
		installApps(6);
		PhoneStart.prepare(true);
		Activity activity = startList();
		// Six apps plus the app itself are installed, yet without the purchase the header counts 5
		// and names run in reverse; the app's own label sorts after the Latin ones, so it comes
		// first.
		assertEquals("ダウンロード:5", text(activity, R.id.install_appli_num));
		assertEquals("名前の逆順 (Z→A)", text(activity, R.id.apklist_now_sort));
		List<String> rows = rows(activity);
		assertTrue(rows.get(0).startsWith(OWN));
		assertEquals(Arrays.asList("App 5|com.example.app5|更新日:2023/11/20", "App 4|com.example.app4|更新日:2023/11/19",
				"App 3|com.example.app3|更新日:2023/11/18", "App 2|com.example.app2|更新日:2023/11/17"), rows.subList(1, 5));
	}

	@Test
	public void refreshLoadsAppsInstalledSinceTheLastLoad() throws Exception {
		PhoneStart.prepare(true);
		Activity activity = startList();
		PhoneStart.install("com.example.zebra", "Zebra", 10200, false, 1700049600000L);
		// A package installed after start is not listed until refresh, so only the app's own row
		// shows.
		assertEquals(1, rows(activity).size());
		shadowOf(activity).clickMenuItem(R.id.refresh);
		PhoneStart.settle();
		assertEquals("Zebra|com.example.zebra|更新日:2023/11/15", rows(activity).get(1));
	}

	@Test
	public void paidSortReordersTheListAndIsReadBackOnTheNextStart() throws Exception {
		installApps(2);
		// With the purchase preference set, sort is enabled, buy is disabled, and the default
		// order is by update time, newest first.
		new AppPreferences().setInAppBilling(app, true);
		PhoneStart.prepare(true);
		Activity activity = startList();
		assertEquals("更新日の新しい順", text(activity, R.id.apklist_now_sort));
		android.view.Menu menu = optionsMenu(activity);
		assertTrue(menu.findItem(R.id.sort).isEnabled());
		assertFalse(menu.findItem(R.id.buy).isEnabled());
		shadowOf(activity).clickMenuItem(R.id.sort);
		// Item 2 of the sort dialog gives names A to Z; the choice is saved, and the list started
		// next reads it back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		List<String> ascending = rows(activity);
		assertEquals(Arrays.asList("App 0", "App 1", "パッケージ情報"), labels(ascending));
		assertEquals("名前順 (A→Z)", text(activity, R.id.apklist_now_sort));
		Activity again = startList();
		assertEquals("名前順 (A→Z)", text(again, R.id.apklist_now_sort));
		assertEquals(ascending, rows(again));
		shadowOf(again).clickMenuItem(R.id.sort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("App 0", "App 1"), labels(rows(again)).subList(0, 2));
	}

	@Test
	public void viewChangeSwitchesToPreInstalledApps() throws Exception {
		installApps(1);
		// This package is the one shown under the preinstalled view (item 0); the downloads count
		// of 2 covers App 0 and the app itself.
		PhoneStart.install("com.example.system", "System", 1000, true, 1700049600000L);
		new AppPreferences().setInAppBilling(app, true);
		PhoneStart.prepare(true);
		Activity activity = startList();
		assertEquals("ダウンロード:2", text(activity, R.id.install_appli_num));
		shadowOf(activity).clickMenuItem(R.id.viewchange);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Arrays.asList("System|com.example.system|更新日:2023/11/15"), rows(activity));
		assertEquals("プリインストール:1", text(activity, R.id.install_appli_num));
		// The chosen view is stored in the preferences; item 1 switches back to downloads.
		assertTrue(new AppPreferences().getPreInstall(app));
		shadowOf(activity).clickMenuItem(R.id.viewchange);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("パッケージ情報", "App 0"), labels(rows(activity)));
	}

	@Test
	public void rowContextMenuStartsTheAppsScreensOrSaysItCannot() throws Exception {
		installApps(1);
		PhoneStart.prepare(true);
		Activity activity = startList();
		// The three items in order are uninstall, application details settings and a market
		// search, each for the row's package.
		String[] expected = { "android.intent.action.DELETE package:com.example.app0",
				"android.settings.APPLICATION_DETAILS_SETTINGS package:com.example.app0",
				"android.intent.action.VIEW market://search?q=pname:com.example.app0" };
		int[] errors = { R.string.context_menu_error_uninstall, R.string.context_menu_error_application_manager,
				R.string.context_menu_error_market };
		for (int item = 0; item < 3; item++) {
			longPressRowAndChoose(activity, 1, item);
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(expected[item], started.getAction() + " " + started.getData());
		}
		// checkActivities(true) makes startActivity fail for intents that no activity resolves, so
		// each item now shows its error toast instead.
		shadowOf(app).checkActivities(true);
		for (int item = 0; item < 3; item++) {
			longPressRowAndChoose(activity, 1, item);
			assertEquals(app.getString(errors[item]), ShadowToast.getTextOfLatestToast());
		}
	}

	private static void longPressRowAndChoose(Activity activity, int position, int item) {
		ListView view = (ListView) activity.findViewById(android.R.id.list);
		// The context menu comes up as an alert dialog here, so its items are picked by index like
		// the other dialogs.
		view.showContextMenuForChild(view.getChildAt(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void aboutShowsVersionAndLinksAndNoGestureMarksThePurchase() throws Exception {
		PhoneStart.prepare(true);
		Activity activity = startList();
		shadowOf(activity).clickMenuItem(R.id.about);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// The header is the label, two spaces, then the version name.
		assertEquals("パッケージ情報  1.0", text(about, R.id.appname_version));
		assertEquals(app.getString(R.string.about_url), link(about, R.id.url));
		assertEquals(app.getString(R.string.privacy_policy_url), link(about, R.id.privacy_policy_url));
		GestureOverlayView overlay = (GestureOverlayView) about.findViewById(R.id.gestureOverlayView);
		// Twenty points at x = 10i and y = i squared, timed i, make one stroke for the gesture.
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i < 20; i++) {
			points.add(new GesturePoint(i * 10, i * i, i));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		// GestureOverlayView has no call that performs a gesture, so the first registered listener
		// is read from its private list and called directly.
		List<?> listeners = (List<?>) field(GestureOverlayView.class, "mOnGesturePerformedListeners").get(overlay);
		((GestureOverlayView.OnGesturePerformedListener) listeners.get(0)).onGesturePerformed(overlay, gesture);
		// The gesture sets RESULT_OK, yet after that result reaches the list the purchase
		// preference is still false.
		assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
		about.findViewById(R.id.aboutButtonOk).performClick();
		assertTrue(about.isFinishing());
		shadowOf(activity).receiveResult(intent, shadowOf(about).getResultCode(), null);
		assertFalse(new AppPreferences().getInAppBilling(app));
	}

	private static String link(Activity activity, int id) {
		Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
		// The text is a Spanned, and its first URLSpan holds the link.
		return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
	}

	@Test
	public void packageBroadcastsAddUpdateAndRemoveRows() throws Exception {
		PhoneStart.prepare(true);
		Activity activity = startList();
		PackageInfo zebra = PhoneStart.install("com.example.zebra", "Zebra", 10200, false, 1700049600000L);
		PhoneStart.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.zebra", 10200);
		PhoneStart.settle();
		assertEquals("Zebra|com.example.zebra|更新日:2023/11/15", rows(activity).get(1));
		// Changing the label and reinstalling the same PackageInfo makes the REPLACED broadcast
		// show the new label.
		zebra.applicationInfo.nonLocalizedLabel = "Zebra 2";
		shadowOf(app.getPackageManager()).installPackage(zebra);
		PhoneStart.sendPackageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.zebra", 10200);
		PhoneStart.settle();
		assertEquals(Arrays.asList("パッケージ情報", "Zebra 2"), labels(rows(activity)));
		PhoneStart.sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.zebra", 10200);
		PhoneStart.settle();
		assertEquals(Arrays.asList("パッケージ情報"), labels(rows(activity)));
	}

	@Test
	public void comingBackRegistersTheObserverAndReloadsAnEmptyStore() throws Exception {
		installApps(1);
		PhoneStart.prepare(true);
		Activity activity = startList();
		list.pause().stop();
		// Pausing and stopping the list clears BillingNotifier's observer, and resuming sets it
		// again; emptying the provider in between shows that resuming reloads the rows.
		assertNull(field(BillingNotifier.class, "observer").get(null));
		PackageListClient.deleteAll(app);
		list.restart().start().resume();
		assertNotNull(field(BillingNotifier.class, "observer").get(null));
		PhoneStart.settle();
		assertEquals(Arrays.asList("パッケージ情報", "App 0"), labels(rows(activity)));
	}

	private static List<String> labels(List<String> rows) {
		List<String> labels = new ArrayList<String>();
		for (String row : rows) {
			// split takes a regular expression, so the pipe is escaped.
			labels.add(row.split("\\|")[0]);
		}
		return labels;
	}
}
