package com.britezo.luckydoll.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.britezo.luckydoll.MainActivity;

/**
 * 通知被打开时把游戏带到前台
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, MainActivity.class);
		i.putExtras(intent);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
}
