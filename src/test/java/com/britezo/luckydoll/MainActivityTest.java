package com.britezo.luckydoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import shorturl.ShortUrlServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PAY = "{\"productName\":\"gem\",\"productDesc\":\"10 gems\",\"merchantId\":\"m\",\"applicationID\":\"a\","
			+ "\"amount\":\"6.00\",\"requestId\":\"r1\",\"sdkChannel\":1,\"merchantName\":\"n\",\"serviceCatalog\":\"X6\","
			+ "\"country\":\"CN\",\"currency\":\"CNY\",\"urlver\":\"2\",\"sign\":\"s\"}";

	@After
	public void signOut() {
		HMSAgent.Game.signedIn = null;
		HMSAgent.Pay.paid = false;
	}

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** What the game received, and what was logged under tag Unity. */
	private static List<String> unity() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	@Test
	public void launchShowsTheFloatWindowAndPauseHidesIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(ShadowLog.getLogsForTag("HMSAgent").get(0).msg.contains("shown"));
		controller.pause();
		assertTrue(ShadowLog.getLogsForTag("HMSAgent").get(1).msg.contains("hidden"));
	}

	@Test
	public void inviteLinkIsReadAtLaunchAndWhileRunning() {
		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class, view("com.britezo.luckydoll://invite?inviter=Ann")).setup();
		controller.newIntent(view("com.britezo.luckydoll://invite?inviter=Bob"));
		controller.newIntent(view("com.britezo.luckydoll://invite"));
		assertEquals(List.of("Ann", "Bob"), unity());
	}

	@Test
	public void loginRetriesUntilSignedInAndAnswersTheAccount() {
		MainActivity activity = launch();
		activity.Unity2Platform_Login("other");
		activity.Unity2Platform_Login("huawei");
		idle(1000);
		assertEquals(List.of(), unity());
		HMSAgent.Game.signedIn = new GameUserData(1, "p1", 3, "sign", "42");
		idle(200);
		assertEquals(List.of("RecvManager.Platform2Unity_OnGetAccountInfo "
				+ "{\"loginType\":6,\"openid\":\"p1\",\"playerLevel\":3,\"playerSSign\":\"sign\",\"ts\":\"42\"}"), unity());
	}

	@Test
	public void loginAskedBeforeConnectingWaitsForTheConnection() {
		HMSAgent.Game.signedIn = new GameUserData(1, "p1", 3, "sign", "42");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		controller.get().Unity2Platform_Login("huawei");
		assertEquals(List.of(), unity());
		controller.setup();
		assertEquals(1, unity().size());
		controller.get().onChange();
		assertEquals(2, unity().size());
	}

	@Test
	public void payAnswersSuccessOnlyWhenPaid() {
		MainActivity activity = launch();
		activity.Unity2Platform_Pay("huawei", PAY);
		HMSAgent.Pay.paid = true;
		activity.Unity2Platform_Pay("huawei", "not json");
		activity.Unity2Platform_Pay("huawei", PAY);
		assertEquals(List.of("RecvManager.Platform2Unity_OnGetErrorCode " + HMSAgent.AgentResultCode.NOT_PAID,
				"RecvManager.Platform2Unity_OnGetErrorCode " + HMSAgent.AgentResultCode.NOT_PAID,
				"RecvManager.Platform2Unity_OnPaySuccess "), unity());
	}

	@Test
	public void shareImageOpensAChooserForTheWeChatScene() {
		MainActivity activity = launch();
		activity.Unity2Platform_Share("WXImage", "{\"scene\":1,\"imgPath\":\"/sdcard/shot.png\"}");
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", send.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		activity.Unity2Platform_Share("WXImage", "{\"scene\":0,\"imgPath\":\"/sdcard/shot.png\"}");
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
		activity.Unity2Platform_Share("WXImage", "{\"scene\":1}");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareLinkSendsTheTitleAndTheShortUrl() throws Exception {
		HttpServer server = ShortUrlServer.start(80);
		try {
			MainActivity activity = launch();
			activity.Unity2Platform_Share("WXWebpage",
					"{\"scene\":0,\"webpageUrl\":\"http://game.example/p?a=1&b=2\",\"title\":\"Play\",\"description\":\"d\"}");
			Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
			assertEquals("Play http://api.t.sina.com.cn/1", send.getStringExtra(Intent.EXTRA_TEXT));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void alertAnswersTheButtonPressedWithItsId() {
		MainActivity activity = launch();
		activity.Unity2Platform_Alert("Quit?", "Leave the game", "Yes", "No", "a1");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		activity.Unity2Platform_Alert("Note", "Saved", "OK", "a2");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(List.of("RecvManager.Platform2Unity_OnAlertResult {\"alertId\":\"a1\",\"which\":\"-2\"}",
				"RecvManager.Platform2Unity_OnAlertResult {\"alertId\":\"a2\",\"which\":\"-1\"}"), unity());
	}

	@Test
	public void roleInfoReachesTheAgent() {
		launch().Unity2Platform_ReportRoleInfo("u1", "Knight");
		assertEquals("role saved: Knight", ShadowLog.getLogsForTag("HMSAgent").get(1).msg);
	}

	@Test
	public void channelComesFromTheManifest() {
		assertEquals("huawei", launch().Unity2Platform_GetChannel());
	}

	@Test
	public void readyLeavesFullScreenAfterThreeSeconds() {
		MainActivity activity = launch();
		activity.Unity2Platform_Ready();
		int flag = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		idle(2900);
		assertEquals(0, activity.getWindow().getAttributes().flags & flag);
		idle(100);
		assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
	}

	@Test
	public void openedNotificationBringsTheGameUp() {
		MainActivity activity = launch();
		activity.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("msg", "hi"));
		idle(0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("hi", started.getStringExtra("msg"));
	}
}
