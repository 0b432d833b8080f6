/*
 * STAND-IN for the phone, not app code: Robolectric plays the phone, and this class does the
 * phone's part and no more. It installs apps, binds the app store's billing stand-in to the
 * market's bind intent, and runs what the phone would run (main looper, background tasks, the
 * services the app starts). Its test, the README's start, opens the launcher screen, prints what
 * it shows and writes target/start.png.
 */
package jp.co.alneto.android.packageexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.MarketBillingStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.alneto.android.packageexplorer.activity.fragment.FragmentBaseLayout;
import jp.co.alneto.android.packageexplorer.inappbilling.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
	public static final String MARKET_BIND = "com.android.vending.billing.MarketBillingService.BIND";
	private static final List<Runnable> background = new ArrayList<Runnable>();

	/** Background tasks wait for settle(); with a market, the store stand-in is bound. */
	public static MarketBillingStandIn prepare(boolean withMarket) {
		Application app = RuntimeEnvironment.getApplication();
		background.clear();
		// This app's own manifest icon, as the phone's package manager answers for it.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getResources().getDrawable(R.drawable.icon));
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		if (!withMarket) {
			shadowOf(app).declareActionUnbindable(MARKET_BIND);
			return null;
		}
		MarketBillingStandIn market = new MarketBillingStandIn(app);
		Intent bind = new Intent(MARKET_BIND).setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		return market;
	}

	/** Installs an app whose APK file was last written at updateTime, with the default app icon. */
	public static PackageInfo install(String packageName, String label, int uid, boolean system, long updateTime) throws Exception {
		File apk = File.createTempFile(packageName, ".apk");
		apk.setLastModified(updateTime);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.uid = uid;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.applicationInfo.sourceDir = apk.getPath();
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(packageManager).installPackage(info);
		// An app with no icon of its own shows the platform's default app icon, as on the phone.
		shadowOf(packageManager).setApplicationIcon(packageName, packageManager.getDefaultActivityIcon());
		return info;
	}

	/** Delivers a package broadcast to the app's manifest receivers, as the phone does (Robolectric drops their data scheme). */
	public static void sendPackageBroadcast(String action, String packageName, int uid) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_UID, uid);
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
			receiver.onReceive(app, intent);
		}
	}

	/** Runs the main looper, background tasks, started services and billing threads until all is done. */
	public static void settle() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		boolean ran = true;
		while (ran) {
			ran = false;
			shadowOf(Looper.getMainLooper()).idle();
			while (!background.isEmpty()) {
				background.remove(0).run();
				ran = true;
			}
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				Robolectric.buildService(BillingService.class, service).create().startCommand(0, 1);
				ran = true;
			}
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// BillingNotifier runs each purchase state change on a plain new thread.
				if (thread.getName().startsWith("Thread-")) {
					thread.join(5000);
					ran |= !thread.isAlive();
				}
			}
		}
	}

	@Test
	public void start() throws Exception {
		String[][] apps = { { "com.example.mail", "Mail" }, { "com.example.camera", "Camera" },
				{ "com.example.notes", "Notes" }, { "com.example.maps", "Maps" }, { "com.example.music", "Music" },
				{ "com.example.weather", "Weather" } };
		for (int i = 0; i < apps.length; i++) {
			install(apps[i][0], apps[i][1], 10100 + i, false, 1700000000000L + i * 86400000L);
		}
		prepare(true);
		Activity activity = Robolectric.buildActivity(FragmentBaseLayout.class).setup().get();
		settle();
		System.out.println(AppTest.text(activity, R.id.install_appli_num));
		System.out.println(AppTest.text(activity, R.id.apklist_now_sort));
		for (String row : AppTest.rows(activity)) {
			System.out.println(row);
		}
		android.view.View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/start.png");
	}
}
