package com.britezo.luckydoll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game shell with Robolectric as Android and plays the game's scripts: each line of the
 * file named by -Dcalls is a public method of MainActivity and its arguments, tab-separated.
 * -Dlink=URI launches it from a link.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (System.getProperty("link") != null) {
			launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("link")));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Dialog shown = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isBlank()) {
				continue;
			}
			System.out.println("> " + line.replace('\t', ' '));
			System.out.println("= " + call(activity, line.split("\t")));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
				Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("started " + i + (inner == null ? "" : " around " + inner + " " + inner.getExtras()));
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != shown && dialog.isShowing()) {
				shown = dialog;
				System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
			}
		}
	}

	private static Object call(MainActivity activity, String[] parts) throws Exception {
		for (Method method : MainActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(parts[0]) && types.length == parts.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < args.length; i++) {
					args[i] = types[i] == int.class ? (Object) Integer.parseInt(parts[i + 1]) : parts[i + 1];
				}
				return method.invoke(activity, args);
			}
		}
		throw new NoSuchMethodException(parts[0] + " with " + (parts.length - 1) + " arguments");
	}
}
