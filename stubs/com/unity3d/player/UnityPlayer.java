// Stand-in for the Unity engine: an empty view in place of the game; UnitySendMessage logs
// "object.method text" under tag Unity, which is where the game's messages are read.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String object, String method, String text) {
		Log.i("Unity", object + "." + method + " " + text);
	}
}
