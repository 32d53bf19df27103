package obvidex.free.gtf.obvidex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Donating through WeChat: the QR picture is saved where the gallery finds it, and WeChat's scanner is
 * opened so the user picks that picture from the album.
 */
public class WeiXinDonate {
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	public static void saveDonateQrImage2SDCard(String path, Bitmap bitmap) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void donateViaWeiXin(Activity activity, String path) {
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
		Intent intent = new Intent()
				.setComponent(new ComponentName(WEIXIN_PACKAGE, WEIXIN_PACKAGE + ".ui.LauncherUI"))
				.putExtra("LauncherUI.From.Scaner.Shortcut", true)
				.setAction(Intent.ACTION_VIEW);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// WeChat is not installed: nothing to open, the picture stays saved.
		}
	}
}
