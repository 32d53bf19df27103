package adrt;

import android.content.Context;

/**
 * Stand-in for the AIDE IDE's logcat bridge, which only exists inside that IDE. It sends nothing
 * anywhere, so Main.onCreate runs outside the IDE.
 */
public class ADRTLogCatReader {
	public static void onContext(Context context, String idePackage) {
	}
}
