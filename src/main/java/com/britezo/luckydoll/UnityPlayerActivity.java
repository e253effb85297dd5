package com.britezo.luckydoll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Unity游戏的Activity：创建UnityPlayer并作为内容视图
 */
public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new UnityPlayer(this));
	}

	/**
	 * 新的Intent成为当前Intent，供子类用getIntent()读取
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
