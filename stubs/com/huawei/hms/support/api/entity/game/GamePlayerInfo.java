// Stand-in for the Huawei agent's player role.
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {
	public String role;
}
