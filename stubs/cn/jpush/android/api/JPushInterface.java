// Stand-in for the push SDK: init only logs; the notification-opened action is the broadcast it would send.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static void init(Context context) {
		Log.i("JPush", "init " + context.getPackageName());
	}
}
