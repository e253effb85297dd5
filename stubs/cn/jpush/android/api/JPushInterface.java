// Stand-in for the push SDK: init only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	public static void init(Context context) {
		Log.i("JPush", "init " + context.getPackageName());
	}
}
