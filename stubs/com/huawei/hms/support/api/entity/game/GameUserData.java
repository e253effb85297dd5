// Stand-in for the Huawei agent's signed-in account.
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
	private final Integer isAuth;
	private final String playerId;
	private final Integer playerLevel;
	private final String gameAuthSign;
	private final String ts;

	public GameUserData(Integer isAuth, String playerId, Integer playerLevel, String gameAuthSign, String ts) {
		this.isAuth = isAuth;
		this.playerId = playerId;
		this.playerLevel = playerLevel;
		this.gameAuthSign = gameAuthSign;
		this.ts = ts;
	}

	public Integer getIsAuth() {
		return isAuth;
	}

	public String getPlayerId() {
		return playerId;
	}

	public Integer getPlayerLevel() {
		return playerLevel;
	}

	public String getGameAuthSign() {
		return gameAuthSign;
	}

	public String getTs() {
		return ts;
	}
}
