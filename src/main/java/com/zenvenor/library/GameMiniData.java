/*
 * Key names for per-player and per-charge values; Cocos2dxSupportClass reads several of these
 * strings as literals, such as Game_Sdk_Uid, Game_Charge_Money, Game_Server_Id and Game_Role_Name,
 * and writes Game_Charge_Cpid.
 */
package com.zenvenor.library;

/**
 * android中游戏专有功能用到的SDKData的KEY
 */
public class GameMiniData {
	// game
	public static final String GAME_UID = "Game_Used_Uid";
	/**
	 * The test login dialog also sets this to the typed user name.
	 */
	public static final String SDK_UID = "Game_Sdk_Uid";

	// charge
	public static final String CHARGE_CPID = "Game_Charge_Cpid";
	/**
	 * Multiplied by Rate to form the charge amount.
	 */
	public static final String CHARGE_MONEY = "Game_Charge_Money";
	public static final String CHARGE_EXTRA_INFO = "Game_Charge_Extra_Info";

	public static final String SERVER_ID = "Game_Server_Id";
	public static final String SERVER_NAME = "Game_Server_Name";
	public static final String ROLE_NAME = "Game_Role_Name";
	public static final String ROLE_LEVEL = "Game_Role_Level";
	public static final String ROLE_VIP_LEVEL = "Game_Role_Vip_Level";
	public static final String ROLE_GUILD_NAME = "Game_Role_Guild_Name";
	public static final String ROLE_GAME_MONEY = "Game_Role_Money";
	public static final String ROLE_IS_CHILD = "Game_Role_Is_Child";

	// this is for test
	public static final String TEST_CHARGE_COINNUM = "Test_Game_Charge_CoinNum";
}
