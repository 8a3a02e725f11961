/*
 * Holds the fixed codes and messages used to report errors from the Sina Weibo interface:
 * three-digit HTTP status codes, five-digit API error codes, and Chinese message strings shown to
 * the user. Every member is a public static final int or String set to a literal, so the compiler
 * inlines each value into the classes that read it; after changing a value, recompile those
 * classes as well. Most message strings take the name of an int code plus a _TEXT suffix, and that
 * shared name is the only link between a code and its text within this class.
 */
package com.zensaro.doudou.youth.constant;

/**
 * 以下列出的都是错误返回中常见的错误代码结果
 */

public class Constant {
	
	/**
	 * Generic message saying the Weibo interface failed and asking the user to retry later; unlike
	 * the other strings it has no int code with a matching name.
	 */
	public static final String DEFAULT_TEXT = "新浪微博接口错误,请稍后重试!";
	
	 /** 
     * OK 状态码200代表请求成功。 
     */
	public static final int OK = 200;

	/** 
     * NOT_MODIFIED 状态码304代表无新微博。 
     */
	public static final int NOT_MODIFIED = 304;

	/** 
     * BAD_REQUEST 状态码400代表请求数据存在错误。 
     */
	public static final int BAD_REQUEST = 400;

	/** 
     * NOT_AUTHORIZED 状态码401代表没有认证信息或认证信息错误。 
     */
	public static final int NOT_AUTHORIZED = 401;

	/** 
     * FORBIDDEN 状态码403代表没有权限访问微博数据。 
     */
	public static final int FORBIDDEN = 403;

	/** 
     * NOT_FOUND 状态码404代表请求的资源不存在。 
     */
	public static final int NOT_FOUND = 404;

	/** 
     * NOT_ACCEPTABLE 状态码406参数错误 
     */
	public static final int NOT_ACCEPTABLE = 406;

	/** 
     * INTERNAL_SERVER_ERROR 状态码500代表新浪微博内部发生错误。 
     */
	public static final int INTERNAL_SERVER_ERROR = 500;

	/** 
     * BAD_GATEWAY 状态码502代表微博接口出现问题 
     */
	public static final int BAD_GATEWAY = 502;
	
	/** 
     * SERVICE_UNAVAILABLE 状态码503代表微博服务不可用 
     */
	public static final int SERVICE_UNAVAILABLE = 503;
	
	
	/**
	 * API error codes start here; each is a five-digit value between 40001 and 40314, so none can
	 * clash with the three-digit HTTP statuses above.
	 */
	public static final int ACCESSOR_WAS_REVOKED = 40072;
	
	/**
	 * Values from 40301 upward form a separate 403xx block, most of them posting limits or login
	 * and permission failures, such as TOO_MANY_LISTS, POST_STATUS_TOO_MANY and PASSWORD_ERROR.
	 */
	public static final int ALREADY_FOLLOWED = 40303;
	
	public static final int AUTHORITY_LACK = 40053;
	
	public static final int AUTHORITY_TO_OPERATE_NOT_SELF = 40002;
	
	public static final int AUTH_FAILED = 40302;
	
	public static final int COMMENTS_ID_NONE = 40020;
	
	public static final int COMMENTS_NOT_BY_CURRENT_USER = 40015;
	
	public static final int CONSUMER_KEY_REFUSED = 40109;
	
	public static final int CONSUMER_KEY_UNKNOWN = 40108;
	
	/** 
     * 创建list失败
     */
	public static final int CREATE_LIST_FAIL = 40074;
	
	public static final int DATABASE_ERROR = 40060;
	
	public static final int GEOGRAPHIC_INFO_ERROR = 40039;
	
	public static final int HTTP_METHOD_NOT_SUPPORT = 40307;
	
	public static final int IDS_TOO_MANY = 40024;
	
	public static final int ID_LIST_TOO_LONG = 40062;
	
	public static final int ILLEGAL_COMMENTS = 40037;
	
	public static final int ILLEGAL_PRIVATE_LETTER = 40019;
	
	public static final int ILLEGAL_STATUS = 40038;
	
	public static final int IMAGE_FORMAT = 40045;
	
	public static final int IMAGE_SIZE = 40008;
	
	public static final int INCLUDE_ILLEGAL_WORD = 40076;
	
	public static final int INTERNAL_INTERFACE_ERROR = 40028;
	
	public static final int INVALID_CLASSIFY = 40082;
	
	/** 
     *  无效状态码
     */
	public static final int INVALID_STATUS_CODE = 40083;
	
	public static final int IP_CONFINE = 40040;
	
	public static final int IP_NONE = 40066;
	
	/**
	 * Codes from 40101 to 40114 form a block whose names refer to parts of a signed request, such
	 * as version, parameters, timestamp, nonce, signature, consumer key, token and verifier.
	 */
	public static final int NONCE_USED = 40105;
	
	
	public static final int NOT_AUTHORITY_TO_REMIND = 40084;
	
	
	
	public static final int NOT_SUPPORT_PRIVATE_GROUP = 40073;
	
	public static final int NOT_XML_OR_JSON = 40007;
	
	public static final int PARAMETER_ABSENT = 40102;
	
	public static final int PARAMETER_DOMAIN_NONE = 40043;
	
	/**
	 * Both 40001 here and 40054 in PARAMETER_ERROR_ describe a parameter error; keep the trailing
	 * underscore when referring to the second, since the names differ only by it.
	 */
	public static final int PARAMETER_ERROR = 40001;
	
	/** 
     * 参数错误
     */
	public static final int PARAMETER_ERROR_ = 40054;
	
	
	public static final int PARAMETER_REJECTED = 40103;
	
	public static final int PARAMETER_TAG_NONE = 40027;
	
	public static final int PARAMETER_TOKEN_NONE = 40042;
	
	public static final int PASSWORD_ERROR = 40309;
	
	public static final int PERMISSION_DENIED = 40314;
	
	public static final int POST_COMMENT_TOO_MANY = 40305;
	
	public static final int POST_STATUS_TOO_MANY = 40304;
	
	public static final int POST_WEIBO_TOO_MANY = 40308;
	
	public static final int PRIVATE_LETTER_NONEXISTENCE = 40010;
	
	public static final int PRIVATE_LETTER_NOT_FANS = 40017;
	
	public static final int PRIVATE_LETTER_NOT_SELF = 40021;
	
	public static final int PRIVATE_LETTER_TOO_MANY = 40011;
	
	public static final int  STATUS_NONE= 40012;
	
	public static final int  RECORD_EXIST= 40059;
	
	public static final int  REPEAT_CONTENT= 40093;
	
	public static final int  REPOST_STATUS_SELF= 40034;
	
	public static final int  ROW_DESCRIBE_TOO_LONG= 40030;
	
	public static final int  ROW_NAME_TOO_LONG= 40032;
	
	public static final int ROW_NONEXISTENCE = 40035;
	
	
	public static final int ROW_TABLE_COLLISION = 40061;
	
	public static final int SCREEN_NAME_OR_UID_ERROR = 40026;
	
	public static final int SIGNATURE_INVALID = 40107;
	
	public static final int SIGNATURE_METHOD_REJECTED = 40106;
	
	public static final int SOURCE_PARAMETER_LACK = 40022;
	
	public static final int SOURCE_USER_OR_TARGET_USER_NONEXISTENCE = 40033;
	
	
	public static final int STATUS_IDS_NONE = 40018;
	
	public static final int STATUS_ID_NONE = 40016;
	
	

	/**
	 * STATUS_NONE (40012), STATUS_ID_NONE (40016), STATUS_IDS_NONE (40018) and this code are four
	 * separate values despite their similar names, so choose by exact name.
	 */
	public static final int STATUS_NONEXISTENCE = 40031;
	
	public static final int STATUS_NOT_BY_CURRENT_USER = 40036;
	
	public static final int STATUS_REPEAT_CONTENT = 40025;
	
	public static final int STATUS_TOO_LONG = 40013;
	
	public static final int SYSTEM_ADMINISTRATOR_AUTHORITY = 40075;
	
	public static final int THIRD_PARTY_VISIT_INTERFACE_CONFINE = 40070;
	
	
	public static final int TIMESTAMP_REFUSED = 40104;
	
	public static final int TOKEN_EXPIRED = 40111;
	
	public static final int TOKEN_REJECTED = 40113;
	
	public static final int TOKEN_REVOKED = 40112;
	
	public static final int TOKEN_USED = 40110;
	
	public static final int TOO_MANY_LISTS = 40301;
	
	public static final int TREND_ID_NONE = 40068;
	
	public static final int TREND_NAME_NONE = 40067;
	
	public static final int USERID_NONE = 40069;
	
	public static final int USERNAME_AND_PWD_AUTH_OUT_OF_RATE_LIMIT = 40306;
	
	
	public static final int USER_ID_MUST_FOLLOW = 40071;
	
	public static final int USER_NONEXISTENCE = 40023;
	
	/**
	 * UID_NONE (40041) and USERID_NONE (40069) are different codes with different texts, so a
	 * check against one does not match the other.
	 */
	public static final int UID_NONE = 40041;
	
	public static final int UPLOAD_IMAGE_ERROR = 40009;
	
	public static final int URLS_NONE = 40063;
	
	public static final int URLS_TOO_MANY = 40064;
	
	public static final int URL_NONE = 40065;
	
	public static final int VERIFIER_ERROR = 40044;
	
	public static final int VERIFIER_FAIL = 40114;
	
	public static final int VERSION_REJECTED = 40101;
	
	
	/**
	 * Message strings start here; a string pairs with its code only by sharing the code's name, so
	 * renaming one side without the other breaks that pairing.
	 */
	public static final String ACCESSOR_WAS_REVOKED_TEXT = "你已经解除了授权!";
	
	public static final String ALREADY_FOLLOWED_TEXT = "您已经关注了TA!";
	
	public static final String AUTHORITY_LACK_TEXT = "权限不足 !";
	
	/**
	 * Strings keep their own spacing and punctuation, such as this trailing space or the " !"
	 * endings elsewhere, so any exact comparison against them must match that text character for
	 * character.
	 */
	public static final String AUTHORITY_TO_OPERATE_NOT_SELF_TEXT = "没有操作权限! ";
	
	public static final String AUTH_FAILED_TEXT = "认证失败!";
	
	public static final String COMMENTS_ID_NONE_TEXT = "评论ID为空 !";
	 
	public static final String COMMENTS_NOT_BY_CURRENT_USER_TEXT = "该条评论不是当前登录用户发布的评论 !";
	
	public static final String CREATE_LIST_FAIL_TEXT = "创建list失败 !";
	
	public static final String DATABASE_ERROR_TEXT = "数据库错误!";
	
	
	public static final String GEOGRAPHIC_INFO_ERROR_TEXT = "地理信息输入错误 !";
	
	
	public static final String HTTP_METHOD_NOT_SUPPORT_TEXT = "请求的HTTP METHOD不支持 !";
	
	
	/**
	 * The limit of 20 ids exists only in this text; the code 40024 carries no number, and nothing
	 * in this class checks how many ids were sent.
	 */
	public static final String IDS_TOO_MANY_TEXT = "ids过多,不能超过20个!";
	
	
	public static final String ID_LIST_TOO_LONG_TEXT = "id列表太长了!";
	
	
	public static final String ILLEGAL_COMMENTS_TEXT = "不合法的评论 !";
	
	
	public static final String ILLEGAL_PRIVATE_LETTER_TEXT = "不合法的私信 !";
	
	
	public static final String ILLEGAL_STATUS_TEXT = "不合法的微博 !";
	
	
	/**
	 * The list of allowed formats, JPG, GIF and PNG, is only message text; no check in this class
	 * enforces it.
	 */
	public static final String IMAGE_FORMAT_TEXT = "不支持的图片类型,支持的图片类型有JPG,GIF,PNG!";
	
	
	/**
	 * The 5M upload ceiling is stated only in this message, so changing the real limit elsewhere
	 * leaves this text out of date until it is edited too.
	 */
	public static final String IMAGE_SIZE_TEXT = "图片大小错误，上传的图片大小上限为5M!";
	
	
	
	public static final String INCLUDE_ILLEGAL_WORD_TEXT = "含有非法词 !";
	
	public static final String INTERNAL_INTERFACE_ERROR_TEXT = "新浪内部接口错误,请稍后重试!";
	
	
	public static final String INVALID_CLASSIFY_TEXT ="无效分类!";
	
	public static final String INVALID_STATUS_CODE_TEXT ="无效状态码!";
	
	
	public static final String IP_CONFINE_TEXT= "IP限制，不能请求该资源 !";
	
	
	public static final String IP_NONE_TEXT= "url是空值!";
	
	
	public static final String NOT_AUTHORITY_TO_REMIND_TEXT= "提醒失败，需要权限 !";
	
	public static final String NOT_SUPPORT_PRIVATE_GROUP_TEXT = "目前不支持私有分组 !";
	
	public static final String NOT_XML_OR_JSON_TEXT = "格式不支持，仅仅支持XML或JSON格式 !";
	
	
	
	public static final String PARAMETER_DOMAIN_NONE_TEXT = "domain参数错误 !";
	
	
	public static final String PARAMETER_ERROR_TEXT = "参数错误!";
	
	
	/**
	 * Holds the same text as PARAMETER_ERROR_TEXT, so codes 40001 and 40054 show the user an
	 * identical message.
	 */
	public static final String PARAMETER_ERROR_TEXT_ = "参数错误!";
	
	
	public static final String PARAMETER_TAG_NONE_TEXT = "verifier错误 !";
	
	
	public static final String PARAMETER_TOKEN_NONE_TEXT = "token参数为空 !";
	
	
	public static final String PASSWORD_ERROR_TEXT = "密码不正确 !";
	
	
	public static final String PERMISSION_DENIED_TEXT = "该资源需要appkey拥有更高级的授权 !";
	
	public static final String POST_COMMENT_TOO_MANY_TEXT = "发布评论超过上限!";
	
	public static final String POST_STATUS_TOO_MANY_TEXT = "发布微博超过上限!";
	
	/**
	 * Holds the same text as POST_STATUS_TOO_MANY_TEXT, so codes 40304 and 40308 show the user an
	 * identical message.
	 */
	public static final String POST_WEIBO_TOO_MANY_TEXT = "发布微博超过上限!";
	
	public static final String PRIVATE_LETTER_NONEXISTENCE_TEXT = "私信不存在!";
	
	public static final String PRIVATE_LETTER_NOT_FANS_TEXT = "不能给不是你粉丝的人发私信 !";
	
	public static final String PRIVATE_LETTER_NOT_SELF_TEXT = "不是属于你的私信 !";
	
	public static final String PRIVATE_LETTER_TOO_MANY_TEXT = "私信发布超过上限!";
	
	public static final String STATUS_NONE_TEXT = "微博内容为空!";
	
	public static final String RECORD_EXIST_TEXT = "记录已存在!";
	
	public static final String REPEAT_CONTENT_TEXT = "不能重复发同一条微博!";
	
	public static final String REPOST_STATUS_SELF_TEXT = "不能转发自己的微博! ";
	
	
	public static final String ROW_DESCRIBE_TOO_LONG_TEXT = "列表名太长，请确保输入的文本不超过10个字符 !";
	
	
	public static final String ROW_NAME_TOO_LONG_TEXT = "标签参数为空 !";
	
	
	public static final String ROW_NONEXISTENCE_TEXT = "列表描述太长，请确保输入的文本不超过70个字符 !";
	
	
	public static final String ROW_TABLE_COLLISION_TEXT = "列表名冲突 !";
	
	
	public static final String SCREEN_NAME_OR_UID_ERROR_TEXT = "目标用户id或者名字不正确!";
	
	
	public static final String SOURCE_PARAMETER_LACK_TEXT = "appkey缺失!";
	
	
	public static final String SOURCE_USER_OR_TARGET_USER_NONEXISTENCE_TEXT = "目标用户不存在!";
	
	
	public static final String STATUS_IDS_NONE_TEXT = "ids参数为空 !";
	
	
	public static final String STATUS_ID_NONE_TEXT = "微博id为空 !";
	
	
	public static final String STATUS_NONEXISTENCE_TEXT = "该微博不存在或者已删除!";
	
	
	public static final String STATUS_NOT_BY_CURRENT_USER_TEXT = "该微博不是当前用户发布的微博! ";
	
	
	public static final String STATUS_REPEAT_CONTENT_TEXT = "不能发布相同的微博 ";
	
	
	/**
	 * The 140-character ceiling appears only in this text; no length is checked anywhere in this
	 * class.
	 */
	public static final String STATUS_TOO_LONG_TEXT = "微博太长，请确认不超过140个字符 !";
	
	
	public static final String SYSTEM_ADMINISTRATOR_AUTHORITY_TEXT = "需要系统管理员的权限 !";
	
	
	public static final String THIRD_PARTY_VISIT_INTERFACE_CONFINE_TEXT = "第三方应用访问api接口权限受限制 !";
	

	public static final String TOO_MANY_LISTS_TEXT = "已拥有列表上限 !";
	
	
	public static final String TREND_ID_NONE_TEXT = "trend_id是空值!";
	
	
	public static final String TREND_NAME_NONE_TEXT = "trend_name是空值!";
	
	
	public static final String USERID_NONE_TEXT = "userid是空值!";
	
	
	public static final String USERNAME_AND_PWD_AUTH_OUT_OF_RATE_LIMIT_TEXT = "用户名密码认证超过请求限制!";
	
	
	
	public static final String USER_ID_MUST_FOLLOW_TEXT = "该用户必须是你关注的用户 !";
	
	
	public static final String USER_NONEXISTENCE_TEXT = "用户不存在 ";
	
	
	public static final String UID_NONE_TEXT = "uid参数为空!";
	
	
	/**
	 * Tells the user the image must be sent as a multipart upload, the HTTP form encoding that
	 * carries a file in the request body.
	 */
	public static final String UPLOAD_IMAGE_ERROR_TEXT = "图片错误,请确保使用multipart上传了图片 !";
	
	
	
	public static final String URLS_NONE_TEXT = "urls是空的 !";
	
	
	/**
	 * Unlike IDS_TOO_MANY_TEXT, this message gives no numeric limit for the urls.
	 */
	public static final String URLS_TOO_MANY_TEXT = "urls太多了!";
	
	
	public static final String URL_NONE_TEXT = "ip是空值!";
	
	
	public static final String VERIFIER_ERROR_TEXT = "appkey参数缺失 !";
	
}
