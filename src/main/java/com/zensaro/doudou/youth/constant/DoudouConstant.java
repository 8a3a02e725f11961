/*
 * Holds app-wide int codes and string keys: ids for dialogs and screen updates, request and result
 * codes, mode numbers, gender values, and keys for ranking, selection and fight data. Small
 * numbers repeat across groups (ALTER_PWD and BEST_MODE are both 4, LOGOUT_CONFIRM_DIALOG and
 * RAND_MODE both 1), so a value means something only within the group it is compared against.
 */
package com.zensaro.doudou.youth.constant;

public class DoudouConstant {
	
	public static final int LOGOUT_CONFIRM_DIALOG = 1; //退出登录
	
	public static final int MENU_ABOUT_DIALOG = 3; // 关于对话框
	
	public static final int ALTER_PWD = 4; //修改密码
	
	public static final int IS_BIND_DIALOG = 5;
	
	public static final int SHOW_ADS_DIALOG = 8; // 显示广告弹框
	
	public static final int UPDATE_ADS = 7;
	
	public static final int UPDATE_APP_DIALOG = 9; // 更新弹框
	
	public static final int HAS_UPDATE = 11; 
	
	public static final int INIT_BAR = 12;
	
	public static final int UPDATE_BAR = 13;
	
	public static final int INSTALL_NEW_APP = 14;
	
	public static final int UPDATE_ACTIVITY_VIEW = 15;
	
	public static final int UPDATE_PUSH_MSG = 16;
	
	/**
	 * These strings are literal keys; changing the text changes the key that every writer and
	 * reader of the value must agree on.
	 */
	public static final String RANKING_START = "start";
	
	public static final String RANKING_SIZE = "size";
	
	public static final String RANKING_GENDER = "gender";
	
	public static final String RANKING_TYPE = "type";
	
	public static final String RANKING_MODE = "mode";
	
	public static final String RANKING_THEME_TYPE = "themeType";
	
	public static final String SELECT_GENDER = "selectGender";
	
	public static final String SELECT_ROUND= "selectRound";
	
	public static final String SELECT_MODE = "selectMode";
	
	public static final String SELECT_THEME_TYPE_ID = "selectThemeTypeId";
	
	public static final int BIND_REQUEST_CODE = 10000;
	
	public static final int SUCCESS_REQUEST = 10001;
	
	public static final int BIND_SUCCESS = 10002;
	
	/**
	 * 0x2713 is 10003 and 0x2714 is 10004, continuing the 10000 to 10002 run above without
	 * overlap.
	 */
	public static final int SHOW_SHARE = 0x2713;
	
	public static final int EDIT_PROFILE = 0x2714;
	
	/**
	 * Negative values keep these codes apart from all the positive ids above.
	 */
	public static final int ToastShow = -100;
	
	public static final int ToastCancel = -101;
	
	public static final int REJECT_MESSAGE_CODE = -10001;
	
	public static final String WIN_POINT = "winPoint";
	
	/** 大赛模式 **/
	public static final int BEST_MODE = 4; 
	
	/** 随机模式 **/
	public static final int RAND_MODE = 1; 

	/** 情侣模式 **/
	public static final int LOVER_MODE = 5; 
	
	/** 主题模式 **/
	public static final int THEME_MODE = 6; 
	
	public static final String FIGHTID = "fightId";
	
	public static final String WINNERID = "winnerId";

	public static final String LOVERID = "loverId";
	
	public static final String CHALLENGEID = "challengeId";
	
	public static final String FIGHT_SIZE = "fightSize";
	
	public static final int GENDER_MM = 0;
	
	public static final int GENDER_GG = 1;
	
}
