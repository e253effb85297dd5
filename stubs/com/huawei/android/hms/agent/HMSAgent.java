// Stand-in for the Huawei agent, a sign-in and billing service. Nobody is signed in and nothing is
// paid unless a test's own call sets Game.signedIn or Pay.paid.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {

	private static final String TAG = "HMSAgent";

	public static final class AgentResultCode {
		public static final int HMSAGENT_SUCCESS = 0;
		public static final int NOT_SIGNED_IN = -1;
		public static final int NOT_PAID = -2;
	}

	public static void connect(Activity activity, ConnectHandler handler) {
		handler.onConnect(AgentResultCode.HMSAGENT_SUCCESS);
	}

	public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
		handler.onResult(AgentResultCode.HMSAGENT_SUCCESS);
	}

	public static final class Game {
		public static GameUserData signedIn;

		public static void showFloatWindow(Activity activity) {
			Log.i(TAG, "float window shown");
		}

		public static void hideFloatWindow(Activity activity) {
			Log.i(TAG, "float window hidden");
		}

		public static void login(LoginHandler handler, int forceLogin) {
			if (signedIn != null) {
				handler.onResult(AgentResultCode.HMSAGENT_SUCCESS, signedIn);
			} else {
				handler.onResult(AgentResultCode.NOT_SIGNED_IN, null);
			}
		}

		public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
			Log.i(TAG, "role saved: " + info.role);
			handler.onResult(AgentResultCode.HMSAGENT_SUCCESS);
		}
	}

	public static final class Pay {
		public static boolean paid;

		public static void pay(PayReq req, PayHandler handler) {
			if (req != null && paid) {
				handler.onResult(AgentResultCode.HMSAGENT_SUCCESS, new PayResultInfo());
			} else {
				handler.onResult(AgentResultCode.NOT_PAID, null);
			}
		}
	}
}
