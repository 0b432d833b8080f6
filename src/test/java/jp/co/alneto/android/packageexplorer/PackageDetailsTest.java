/*
 * Exercises the package details screen on a sample package. Its APK path comes from the sample.apk
 * system property and its certificate is read from sample.der. A case opens the screen with the
 * package name and label in a bundle, picks one of six sections from the section dialog, and reads
 * that section's lists and dialogs. The sections are manifest, drawables, layouts, values, assets
 * and signature. Other cases cover opening from the list, recreation and process death, cancelling
 * the load, leaving the screen, and a package that is not installed.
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
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.alneto.android.packageexplorer.activity.packageinfo.DrawableDetailDialog;
import jp.co.alneto.android.packageexplorer.activity.packageinfo.PkInfoFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class PackageDetailsTest extends AppTest {
	private static final String SAMPLE = "com.example.sample";
	/**
	 * Controller of the details screen built last, kept so cases can recreate it, save its state
	 * or destroy it.
	 */
	private ActivityController<PkInfoFragmentActivity> details;

	private void installSample() throws Exception {
		PackageInfo info = PhoneStart.install(SAMPLE, "Sample", 10300, false, 1700049600000L);
		// sourceDir and publicSourceDir point at the sample APK, whose manifest, resources and
		// assets the screen shows; installing again registers the changed info.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = System.getProperty("sample.apk");
		info.signatures = new Signature[] { new Signature(Files.readAllBytes(Paths.get("src/test/resources/sample.der"))) };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private PkInfoFragmentActivity open(String packageName, String label, boolean load) throws Exception {
		// The phone is prepared without a market, and the package name and label travel under
		// package_detail.
		PhoneStart.prepare(false);
		Bundle arguments = new Bundle();
		arguments.putString("packagename", packageName);
		arguments.putCharSequence("labelname", label);
		details = Robolectric.buildActivity(PkInfoFragmentActivity.class,
				new Intent(app, PkInfoFragmentActivity.class).putExtra("package_detail", arguments)).setup();
		// With load false the loading work is not settled, which leaves the loading dialog up to
		// be cancelled.
		if (load) {
			PhoneStart.settle();
		}
		return details.get();
	}

	private PkInfoFragmentActivity openSample() throws Exception {
		installSample();
		return open(SAMPLE, "Sample", true);
	}

	private static void choose(Activity activity, int section) {
		// Clicking the section field opens a dialog whose item index picks the section, from 0 for
		// manifest to 5 for signature.
		activity.findViewById(R.id.apk_detail_list).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(section);
	}

	private static void tap(Activity activity, int list, int position) throws InterruptedException {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(list);
		// Builds the row from the adapter, passes the position as the ID, then settles before the
		// resulting dialog is read.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		PhoneStart.settle();
	}

	private static View dialog(Activity activity) {
		// Detail dialogs are fragments tagged dialog; null means none is showing.
		Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
		return dialog == null ? null : dialog.getView();
	}

	/** Each row's text (and, for assets, the icon's resource) of a list the screen shows. */
	private static List<String> shown(Activity activity, int list, int textId) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			String text = text(row, textId);
			if (textId == R.id.assets_row) {
				// For asset rows the icon's resource ID is appended, so a row reads as page.html
				// followed by that ID.
				text += " " + shadowOf(((ImageView) row.findViewById(R.id.assets_icon)).getDrawable()).getCreatedFromResId();
			}
			rows.add(text);
		}
		return rows;
	}

	@Test
	public void tappingARowOpensTheDetailsWithTheManifest() throws Exception {
		installSample();
		PhoneStart.prepare(true);
		Activity activity = startList();
		ListView view = (ListView) activity.findViewById(android.R.id.list);
		assertEquals("Sample", text(view.getChildAt(1), R.id.apkList_packageLabel));
		// Position 1 is the sample, after the app's own row; the click starts the details screen,
		// which is then built from that same intent.
		view.performItemClick(view.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PkInfoFragmentActivity.class.getName(), intent.getComponent().getClassName());
		Bundle arguments = intent.getBundleExtra("package_detail");
		details = Robolectric.buildActivity(PkInfoFragmentActivity.class, intent).setup();
		PhoneStart.settle();
		Activity screen = details.get();
		assertEquals("Sample", text(screen, R.id.detail_packagelabel));
		assertEquals(SAMPLE, text(screen, R.id.detail_packagename));
		assertNotNull(((ImageView) screen.findViewById(R.id.detail_app_icon)).getDrawable());
		List<String> manifest = shown(screen, R.id.manifest_listview, R.id.manifest_row);
		// The manifest list shows escaped XML, and the web view gets the manifest with the package
		// attribute colored.
		assertTrue(manifest.get(0), manifest.get(0).contains("&lt;manifest") && manifest.get(0).contains(SAMPLE));
		ShadowWebView web = shadowOf((android.webkit.WebView) screen.findViewById(R.id.manifest_webview));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("package=<font color=\"#2a00ff\">\"" + SAMPLE));
		assertEquals(SAMPLE, arguments.getString("packagename"));
	}

	@Test
	public void choosingASectionShowsOnlyThatSection() throws Exception {
		Activity screen = openSample();
		int[] sections = { R.id.linearLayoutManifest, R.id.linearLayoutDrawable, R.id.linearLayoutLayout,
				R.id.linearLayoutValues, R.id.linearLayoutAssets, R.id.linearLayoutSignature };
		for (int chosen = 0; chosen < 6; chosen++) {
			choose(screen, chosen);
			for (int i = 0; i < 6; i++) {
				// For each chosen section only its layout is VISIBLE; the other five are GONE.
				assertEquals(i == chosen ? View.VISIBLE : View.GONE, screen.findViewById(sections[i]).getVisibility());
			}
		}
		assertEquals(6, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void drawablesShowSizesAndOpenTheirDialogs() throws Exception {
		Activity screen = openSample();
		choose(screen, 1);
		// A bitmap row shows width x height, while an XML drawable shows xml-file instead.
		assertEquals(Arrays.asList("20x10", "xml-file"), shown(screen, R.id.drawable_gridview, R.id.drawable_xy));
		tap(screen, R.id.drawable_gridview, 0);
		View image = dialog(screen);
		assertEquals("res/drawable/pic.png", text(image, R.id.txtDetailDrawable_FileName));
		// The image dialog shows the file's path inside the APK and its pixel size.
		assertEquals("20 10", text(image, R.id.txtDetailDrawable_width) + " " + text(image, R.id.txtDetailDrawable_height));
		assertNotNull(((ImageView) image.findViewById(R.id.imgDetailDrawable)).getDrawable());
		tap(screen, R.id.drawable_gridview, 1);
		View xml = dialog(screen);
		assertEquals("res/drawable/shape.xml", text(xml, R.id.txtPackageInfoDetailFileName));
		assertTrue(text(xml, R.id.txtPackageInfoDetail).contains("&lt;shape"));
	}

	@Test
	public void layoutsListTheFilesAndOpenTheirXml() throws Exception {
		Activity screen = openSample();
		choose(screen, 2);
		assertEquals(Arrays.asList("layout/main.xml", "layout/row.xml"), shown(screen, R.id.layout_listview, R.id.layout_row));
		tap(screen, R.id.layout_listview, 0);
		assertEquals("layout/main.xml", text(dialog(screen), R.id.txtPackageInfoDetailFileName));
		assertTrue(text(dialog(screen), R.id.txtPackageInfoDetail).contains("&lt;LinearLayout"));
	}

	@Test
	public void valuesListUnderTypeHeadersAndOnlyXmlOpensADialog() throws Exception {
		Activity screen = openSample();
		choose(screen, 3);
		// Values come grouped under a type header row, with an array's items joined by newlines.
		assertEquals(Arrays.asList("xml", "xml/config.xml", "array", "red\nblue\n", "string", "Sample", "Hello"),
				shown(screen, R.id.string_listview, R.id.values_row));
		// Position 6 is the string Hello, which opens no dialog; position 1 is an XML file, which
		// does.
		tap(screen, R.id.string_listview, 6);
		assertNull(dialog(screen));
		tap(screen, R.id.string_listview, 1);
		assertTrue(text(dialog(screen), R.id.txtPackageInfoDetail).contains("&lt;config"));
	}

	@Test
	public void assetsEnterFoldersAndGoBackUp() throws Exception {
		Activity screen = openSample();
		choose(screen, 4);
		assertEquals("/", text(screen, R.id.edtAssetsDirectory));
		// The root lists every asset flat with its path, and each file gets an icon chosen by its
		// extension.
		assertTrue(shown(screen, R.id.assets_listview, R.id.assets_row).contains("docs/page.html " + R.drawable.icon_html));
		List<String> docs = Arrays.asList("logo.png " + R.drawable.icon_png, "page.html " + R.drawable.icon_html,
				"readme.txt " + R.drawable.icon_txt);
		enterDocs(screen);
		assertEquals(docs, shown(screen, R.id.assets_listview, R.id.assets_row));
		// Tapping readme.txt, which is a file, leaves the folder and its list as they were.
		tap(screen, R.id.assets_listview, 2);
		assertEquals("/docs", text(screen, R.id.edtAssetsDirectory));
		assertEquals(docs, shown(screen, R.id.assets_listview, R.id.assets_row));
		screen.findViewById(R.id.backButtonAssetsDirectory).performClick();
		assertEquals("/", text(screen, R.id.edtAssetsDirectory));
		assertTrue(shown(screen, R.id.assets_listview, R.id.assets_row).contains("docs/logo.png " + R.drawable.icon_png));
		enterDocs(screen);
		// The back key first leaves docs for the root; only a second press finishes the screen.
		pressBack(screen);
		assertEquals("/", text(screen, R.id.edtAssetsDirectory));
		pressBack(screen);
		assertTrue(screen.isFinishing());
	}

	/** The phone lists "docs" at the asset root; Robolectric lists that root flat, so the row is made here. */
	private static void enterDocs(Activity screen) {
		// Uses a row from the list's own layout, so the click handler finds the text where a real
		// row keeps it.
		View row = LayoutInflater.from(screen).inflate(R.layout.packageinfo_assets_list_row, null);
		((TextView) row.findViewById(R.id.assets_row)).setText("docs");
		((ListView) screen.findViewById(R.id.assets_listview)).performItemClick(row, 0, 0);
		assertEquals("/docs", text(screen, R.id.edtAssetsDirectory));
	}

	@Test
	public void backStillGoesUpAfterTheScreenIsRecreated() throws Exception {
		openSample();
		// After recreation the back key must still go up from docs rather than finish, so the
		// folder state has to survive.
		details.recreate();
		PhoneStart.settle();
		Activity screen = details.get();
		choose(screen, 4);
		enterDocs(screen);
		pressBack(screen);
		assertEquals("/", text(screen, R.id.edtAssetsDirectory));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aDrawableDialogComesBackAfterTheProcessIsKilled() throws Exception {
		Activity screen = openSample();
		choose(screen, 1);
		tap(screen, R.id.drawable_gridview, 0);
		Bundle state = new Bundle();
		// Saving state, destroying the screen and then nulling the static resources field mimics a
		// killed process; the rebuilt screen must reopen the same drawable dialog from the saved
		// state.
		details.saveInstanceState(state).pause().stop().destroy();
		Field resources = DrawableDetailDialog.class.getDeclaredField("resources");
		resources.setAccessible(true);
		resources.set(null, null);
		details = Robolectric.buildActivity(PkInfoFragmentActivity.class, screen.getIntent()).setup(state);
		PhoneStart.settle();
		assertEquals("res/drawable/pic.png", text(dialog(details.get()), R.id.txtDetailDrawable_FileName));
	}

	private static void pressBack(Activity screen) {
		// Down and up are both sent, as a real key press delivers both.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void signatureShowsTheInstalledCertificate() throws Exception {
		Activity screen = openSample();
		choose(screen, 5);
		// The signature section shows the certificate's subject.
		assertTrue(text(screen, R.id.txtSignature).contains("CN=Sample Developer"));
	}

	@Test
	public void cancellingTheLoadingDialogFillsNothingIn() throws Exception {
		installSample();
		Activity screen = open(SAMPLE, "Sample", false);
		// Cancelling the loading dialog before the load settles leaves the manifest and drawable
		// views with no adapter.
		ShadowDialog.getLatestDialog().cancel();
		PhoneStart.settle();
		assertNull(((ListView) screen.findViewById(R.id.manifest_listview)).getAdapter());
		assertNull(((AdapterView<?>) screen.findViewById(R.id.drawable_gridview)).getAdapter());
	}

	@Test
	public void leavingTheScreenDeletesTheAppsStoredFiles() throws Exception {
		openSample();
		// A file the app saved must be gone once the screen is destroyed.
		app.openFileOutput("saved.txt", 0).close();
		details.pause().stop().destroy();
		assertEquals(0, app.fileList().length);
	}

	@Test
	public void aPackageNoLongerInstalledKeepsTheScreenUp() throws Exception {
		// No package is installed under this name, yet the screen shows the given label and name
		// and stays open.
		Activity screen = open("com.example.gone", "Gone", true);
		assertEquals("Gone", text(screen, R.id.detail_packagelabel));
		assertEquals("com.example.gone", text(screen, R.id.detail_packagename));
		assertFalse(screen.isFinishing());
	}
}
