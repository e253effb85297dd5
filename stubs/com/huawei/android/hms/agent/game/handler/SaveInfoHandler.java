// Stand-in for the Huawei agent's role saving callback.
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
	void onResult(int retCode);
}
