package obvidex.free.gtf.obvidex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Donating through the Alipay app: it is opened on the donation QR code. */
public class AlipayDonate {
	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	public static boolean hasInstalledAlipayClient(Context context) {
		try {
			context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the Alipay app on the given QR code through its alipayqr scheme. */
	public static void startAlipayClient(Activity activity, String qrcode) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode(qrcode)));
		activity.startActivity(intent);
	}
}
