/*
 * Drives Main under Robolectric the way a user would: it taps drawer items, buttons and dialog
 * buttons, then checks which fragment, dialog, toast or started intent follows, and what ends up
 * in preferences and on external storage. Each test starts from the Main built in start(), with
 * its startup permission request already cleared from the started-activity queue. MixTest also
 * calls the static helpers pick and setOutputFolder, so changing them affects both classes. Each
 * helper that clicks something idles the main looper afterwards, because fragment switches and
 * dialog handlers run as posted work.
 */
package obvidex.free.gtf.obvidex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clearNextStartedActivities(); // the permission request
	}

	/** Picks a drawer item the way a tap on it does. */
	static void pick(Main main, int item) {
		// performIdentifierAction with flags 0 runs the item's selection handler without touching
		// the drawer's views.
		NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
		navigation.getMenu().performIdentifierAction(item, 0);
		// Runs the fragment transaction and other work the handler posted, so callers can read the
		// new screen at once.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Steps 60 frames of 16 ms, about a second of looper time, and calls computeScroll after each
	 * so the drawer's slide advances; isDrawerOpen checked before it settles would see a
	 * half-moved drawer.
	 */
	private static void settle(DrawerLayout drawer) {
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
	}

	/**
	 * Casts to the support AlertDialog, so it throws ClassCastException when the latest dialog is
	 * of any other type.
	 */
	private static AlertDialog shownDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button, String text) {
		// Checks the label first, so a test fails on a swapped button instead of clicking the
		// wrong one.
		assertEquals(text, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsWelcomeAndAsksForStorageOnlyWhenNotGranted() {
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof welcomeFragment);
		assertNotNull(main.getSupportActionBar());
		assertTrue(main.findViewById(R.id.fab).isShown());
		// Without the storage permission, startup asks for WRITE_EXTERNAL_STORAGE and explains the
		// request in a toast.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("请授予权限来合成文件", ShadowToast.getTextOfLatestToast());
		assertEquals(Environment.getExternalStorageDirectory() + File.separator + "图种", main.MAINPATH);

		// Clears the first startup's toast so the null check below sees only what the second
		// startup shows.
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Main granted = Robolectric.buildActivity(Main.class).setup().get();
		// Once the permission is granted, a fresh Main neither asks again nor shows a toast.
		assertNull(shadowOf(granted).getLastRequestedPermission());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fabOpensDrawerBackClosesItAndItemsShowTheSameScreens() {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		main.findViewById(R.id.fab).performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		// Back while the drawer is open only closes the drawer; the activity keeps running.
		main.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(main.isFinishing());

		// nav_mix comes twice so that assertSame proves picking an item again reuses its fragment
		// instance.
		int[] items = {R.id.nav_mix, R.id.nav_unmix, R.id.nav_welcome, R.id.nav_mix};
		Object[] screens = {main.mix_Fragment, main.unmix_Fragment, main.welcome_Fragment, main.mix_Fragment};
		for (int i = 0; i < items.length; i++) {
			pick(main, items[i]);
			assertSame(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.content_main));
		}
		// With the drawer closed, back finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** Types a folder into the settings dialog and saves it; returns what the dialog was filled with. */
	static String setOutputFolder(Main main, String path) {
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
		// The settings dialog is a platform AlertDialog, not the support one, so ShadowAlertDialog
		// fetches it.
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText folder = (EditText) shadowOf(dialog).getView().findViewById(R.id.editText);
		// Read before overwriting, so callers can check what the dialog was prefilled with.
		String shown = folder.getText().toString();
		folder.setText(path);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return shown;
	}

	@Test
	public void settingsDialogStoresTheOutputFolder() {
		String before = main.MAINPATH;
		// The dialog opens prefilled with the current output folder.
		assertEquals(before, setOutputFolder(main, "/sdcard/out"));
		assertEquals("/sdcard/out", PreferenceManager.getDefaultSharedPreferences(main).getString("PATH", null));
		assertEquals("/sdcard/out", main.MAINPATH);
		// A newly started Main reads the folder back from the PATH preference.
		assertEquals("/sdcard/out", Robolectric.buildActivity(Main.class).setup().get().MAINPATH);
	}

	@Test
	public void aboutShowsTheNotice() {
		pick(main, R.id.nav_about);
		TextView message = (TextView) shownDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("此程序仅供Android开发学术交流使用"));
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE, "好的");
		assertFalse(shownDialog().isShowing());
	}

	@Test
	public void donateViaWeixinSavesTheQrPictureAndOpensTheScanner() {
		pick(main, R.id.nav_pay);
		// The first dialog picks the method; confirming the second one saves the picture and
		// starts the scanner.
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE, "微信");
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE, "好的");
		File picture = new File(Environment.getExternalStorageDirectory(), "AndroidDonateSample/didikee_weixin.png");
		// A length above zero shows the picture was written to external storage.
		assertTrue(picture.length() > 0);
		Intent scanner = shadowOf(main).getNextStartedActivity();
		assertEquals("com.tencent.mm", scanner.getComponent().getPackageName());
		assertTrue(scanner.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
	}

	@Test
	public void donateViaAlipayOnlyWhenInstalledAndNeverMindCloses() {
		pick(main, R.id.nav_pay);
		press(shownDialog(), DialogInterface.BUTTON_NEGATIVE, "支付宝");
		// While the payment app's package is absent, this button starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// Registering the package with the shadow package manager makes getPackageInfo succeed, so
		// the same button now starts the scheme intent.
		shadowOf(main.getPackageManager()).installPackage(alipay);
		pick(main, R.id.nav_pay);
		press(shownDialog(), DialogInterface.BUTTON_NEGATIVE, "支付宝");
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("alipayqr", started.getData().getScheme());
		// getQueryParameter decodes what Uri.encode escaped, so the raw code string comes back.
		assertEquals("ALIPAY_QR_CODE_PLACEHOLDER", started.getData().getQueryParameter("qrcode"));

		pick(main, R.id.nav_pay);
		Dialog dialog = shownDialog();
		// The neutral button only closes the chooser, and no activity is started.
		press(shownDialog(), DialogInterface.BUTTON_NEUTRAL, "算了");
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void joinQQGroupCarriesTheKeyAndFailsWithoutAnApp() {
		pick(main, R.id.nav_send);
		String uri = shadowOf(main).getNextStartedActivity().getDataString();
		assertTrue(uri.startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
		// The group key sits inside the encoded url parameter, so its & and = appear as %26 and
		// %3D.
		assertTrue(uri.endsWith("%26k%3DQQ_GROUP_KEY_PLACEHOLDER"));

		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// and joinQQGroup then reports false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(main.joinQQGroup("KEY"));
	}

	@Test
	public void hexStringToByteTakesTwoUpperCaseDigitsAByte() {
		// Each pair of hex digits gives one byte and a trailing odd digit is dropped, so "4A7"
		// yields the single byte 0x4A.
		assertArrayEquals(new byte[] {0x4A}, Main.hexStringToByte("4A7"));
		assertArrayEquals(new byte[] {(byte) 0xFF, 0x00, (byte) 0xA0}, Main.hexStringToByte("FF00A0"));
	}
}
