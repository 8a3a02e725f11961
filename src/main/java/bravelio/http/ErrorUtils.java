/*
 * Holds the error code and error text from a JSON error response and turns them into a Chinese
 * message for display. The JSON constructor reads both optional keys through init, while the
 * no-argument constructor leaves them at 0 and null for the setters to fill. getDetailError first
 * takes the number from the digits before the first colon of the error text, and otherwise from
 * error_code. It then maps that number through a switch over Constant codes, with a general retry
 * message for any code not listed.
 */
package bravelio.http;

import com.zensaro.doudou.youth.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博错误信息处理类
 *
 */
public class ErrorUtils {

    /**
     * 调用错误CODE ， 服务器端返回
     */
    private int error_code;
    /**
     * 调用返回错误信息
     */
    private String error;


    /**
     * Parses at once; a null jsonData throws NullPointerException at the first has call inside
     * init.
     */
    public ErrorUtils(JSONObject jsonData) {
        init(jsonData);
    }

    /**
     * Leaves error_code at 0 and error null until the setters run; with nothing set,
     * getDetailError falls through to the default message.
     */
    public ErrorUtils() {
    }

    private void init(JSONObject json) {
        // Each key is checked with has first, so a missing key keeps the field's current value
        // instead of throwing.
        try {
            if (json.has("error_code")) {
                // error_code is read before error: if getInt throws because the value is not
                // numeric, the catch also skips reading error, which then stays null.
                error_code = json.getInt("error_code");
            }
            if (json.has("error")) {
                error = json.getString("error");
            }
        } catch (JSONException e) {
            // The failure is only printed, and the object stays usable with whichever fields were
            // set before it.
            e.printStackTrace();
        }
    }

    /**
     * Raw code from the response, 0 when the key was absent; getDetailErrorCode prefers a number
     * found inside the error text.
     */
    public int getError_code() {
        return error_code;
    }

    public void setError_code(int errorCode) {
        error_code = errorCode;
    }

    /**
     * May be null when the response had no error key or reading the code failed first.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * 因为新浪返回错误代码是在错误信息里的，需要单独处理，返回int型code
     *
     * @param error 错误信息，格式为 "code:..."
     */
    private Integer getDetailErrorCode(String error) {
        // Only the text before the first colon is parsed: "40013:text too long" gives 40013. A
        // null error or a prefix that is not a number gives the stored error_code.
        String ss[] = error == null ? new String[] { "" } : error.split(":");
        // The pattern needs the whole prefix to be digits, so " 40013" or "-1" fall back to
        // error_code; a digit run past int range, such as "99999999999", makes parseInt throw
        // NumberFormatException, which is not caught here.
        return ss[0].matches("\\d+") ? Integer.parseInt(ss[0]) : error_code;
    }

    /**
     * Public form of the same parsing on the stored error text, with the same fallback to
     * error_code for null or a prefix that is not a number.
     */
    public Integer getDetailErrorCode() {
        // Text without a colon stays whole, so "21327" alone gives 21327, while ":abc" gives an
        // empty first part and falls back to error_code.
        String ss[] = error == null ? new String[] { "" } : error.split(":");

        return ss[0].matches("\\d+") ? Integer.parseInt(ss[0]) : error_code;
    }

    /**
     * 处理返回错误
     */
    public String getDetailError() {

        // The empty start value is always replaced, because every branch, including default,
        // assigns a message.
        String errorMessage = "";
        // The code is taken from the error text, and from error_code only when the text has no
        // number before its colon.
        int detailError = getDetailErrorCode(this.error);

        // Case labels must be distinct compile-time constants, so the Constant values used here
        // all differ; labels that share a message, such as POST_STATUS_TOO_MANY and
        // POST_WEIBO_TOO_MANY, are still separate codes.
        switch (detailError) {
            case Constant.AUTHORITY_LACK:
                errorMessage = "权限不足 !";
                break;
            case Constant.PARAMETER_ERROR:
                errorMessage = "参数错误!";
                break;
            case Constant.COMMENTS_NOT_BY_CURRENT_USER:
                errorMessage = "该条评论不是当前登录用户发布的评论 !";
                break;
            case Constant.PARAMETER_TAG_NONE:
                errorMessage = "verifier错误 !";
                break;
            case Constant.AUTHORITY_TO_OPERATE_NOT_SELF:
                errorMessage = "没有操作权限! ";
                break;

            case Constant.ROW_NAME_TOO_LONG:
                errorMessage = "标签参数为空 !";
                break;
            case Constant.SOURCE_USER_OR_TARGET_USER_NONEXISTENCE:
                errorMessage = "目标用户不存在!";
                break;
            case Constant.IMAGE_FORMAT:
                errorMessage = "不支持的图片类型,支持的图片类型有JPG,GIF,PNG!";
                break;
            case Constant.NOT_XML_OR_JSON:
                errorMessage = "格式不支持，仅仅支持XML或JSON格式 !";
                break;
            case Constant.IMAGE_SIZE:
                errorMessage = "图片大小错误，上传的图片大小上限为5M!";
                break;
            case Constant.UPLOAD_IMAGE_ERROR:
                errorMessage = "图片错误,请确保使用multipart上传了图片 !";
                break;
            case Constant.PRIVATE_LETTER_NONEXISTENCE:
                errorMessage = "私信不存在!";
                break;
            case Constant.PRIVATE_LETTER_TOO_MANY:
                errorMessage = "私信发布超过上限!";
                break;
            case Constant.STATUS_NONE:
                errorMessage = "微博内容为空!";
                break;
            case Constant.STATUS_TOO_LONG:
                errorMessage = "微博太长，请确认不超过140个字符 !";
                break;
            case Constant.STATUS_ID_NONE:
                errorMessage = "微博id为空 !";
                break;
            case Constant.PRIVATE_LETTER_NOT_FANS:
                errorMessage = "不能给不是你粉丝的人发私信 !";
                break;
            case Constant.STATUS_IDS_NONE:
                errorMessage = "ids参数为空 !";
                break;
            case Constant.ILLEGAL_PRIVATE_LETTER:
                errorMessage = "不合法的私信 !";
                break;
            case Constant.COMMENTS_ID_NONE:
                errorMessage = "评论ID为空 !";
                break;
            case Constant.STATUS_NOT_BY_CURRENT_USER:
                errorMessage = "该微博不是当前用户发布的微博! ";
                break;
            case Constant.ILLEGAL_COMMENTS:
                errorMessage = "不合法的评论 !";
                break;
            case Constant.PRIVATE_LETTER_NOT_SELF:
                errorMessage = "不是属于你的私信 !";
                break;
            case Constant.SOURCE_PARAMETER_LACK:
                errorMessage = "appkey缺失!";
                break;
            case Constant.USER_NONEXISTENCE:
                errorMessage = "用户不存在 ";
                break;
            case Constant.IDS_TOO_MANY:
                errorMessage = "ids过多,不能超过20个!";
                break;
            case Constant.STATUS_REPEAT_CONTENT:
                errorMessage = "不能发布相同的微博 ";
                break;
            case Constant.SCREEN_NAME_OR_UID_ERROR:
                errorMessage = "目标用户id或者名字不正确!";
                break;
            case Constant.INTERNAL_INTERFACE_ERROR:
                errorMessage = "新浪内部接口错误,请稍后重试!";
                break;
            case Constant.GEOGRAPHIC_INFO_ERROR:
                errorMessage = "地理信息输入错误 !";
                break;
            case Constant.IP_CONFINE:
                errorMessage = "IP限制，不能请求该资源 !";
                break;
            case Constant.PARAMETER_DOMAIN_NONE:
                errorMessage = "domain参数错误 !";
                break;
            case Constant.RECORD_EXIST:
                errorMessage = "记录已存在!";
                break;
            case Constant.URLS_TOO_MANY:
                errorMessage = "urls太多了!";
                break;
            case Constant.ACCESSOR_WAS_REVOKED:
                errorMessage = "你已经解除了授权!";
                break;
            case Constant.SYSTEM_ADMINISTRATOR_AUTHORITY:
                errorMessage = "需要系统管理员的权限 !";
                break;

            case Constant.TOO_MANY_LISTS:
                errorMessage = "已拥有列表上限 !";
                break;
            case Constant.AUTH_FAILED:
                errorMessage = "认证失败!";
                break;
            case Constant.ALREADY_FOLLOWED:
                errorMessage = "您已经关注了TA!";
                break;
            case Constant.POST_STATUS_TOO_MANY:
                errorMessage = "发布微博超过上限!";
                break;
            case Constant.POST_COMMENT_TOO_MANY:
                errorMessage = "发布评论超过上限!";
                break;
            case Constant.USERNAME_AND_PWD_AUTH_OUT_OF_RATE_LIMIT:
                errorMessage = "用户名密码认证超过请求限制!";
                break;
            case Constant.ROW_DESCRIBE_TOO_LONG:
                errorMessage = "列表名太长，请确保输入的文本不超过10个字符 !";
                break;
            case Constant.STATUS_NONEXISTENCE:
                errorMessage = "该微博不存在或者已删除!";
                break;
            case Constant.REPOST_STATUS_SELF:
                errorMessage = "不能转发自己的微博! ";
                break;
            case Constant.ROW_NONEXISTENCE:
                errorMessage = "列表描述太长，请确保输入的文本不超过70个字符 !";
                break;
            case Constant.UID_NONE:
                errorMessage = "uid参数为空!";
                break;
            case Constant.PARAMETER_TOKEN_NONE:
                errorMessage = "token参数为空 !";
                break;
            case Constant.VERIFIER_ERROR:
                errorMessage = "appkey参数缺失 !";
                break;
            case Constant.PARAMETER_ERROR_:
                errorMessage = "参数错误!";
                break;

            case Constant.DATABASE_ERROR:
                errorMessage = "数据库错误!";
                break;
            case Constant.ROW_TABLE_COLLISION:
                errorMessage = "列表名冲突 !";
                break;
            case Constant.ID_LIST_TOO_LONG:
                errorMessage = "id列表太长了!";
                break;
            case Constant.URLS_NONE:
                errorMessage = "urls是空的 !";
                break;
            case Constant.URL_NONE:
                errorMessage = "uid参数为空!";
                break;
            case Constant.IP_NONE:
                errorMessage = "url是空值!";
                break;
            case Constant.TREND_NAME_NONE:
                errorMessage = "trend_name是空值!";
                break;
            case Constant.TREND_ID_NONE:
                errorMessage = "trend_id是空值!";
                break;
            case Constant.USERID_NONE:
                errorMessage = "userid是空值!";
                break;
            case Constant.THIRD_PARTY_VISIT_INTERFACE_CONFINE:
                errorMessage = "第三方应用访问api接口权限受限制 !";
                break;
            case Constant.USER_ID_MUST_FOLLOW:
                errorMessage = "该用户必须是你关注的用户 !";
                break;

            case Constant.NOT_SUPPORT_PRIVATE_GROUP:
                errorMessage = "目前不支持私有分组 !";
                break;
            case Constant.CREATE_LIST_FAIL:
                errorMessage = "创建list失败 !";
                break;
            case Constant.INCLUDE_ILLEGAL_WORD:
                errorMessage = "含有非法词 !";
                break;

            case Constant.HTTP_METHOD_NOT_SUPPORT:
                errorMessage = "请求的HTTP METHOD不支持 !";
                break;
            case Constant.POST_WEIBO_TOO_MANY:
                errorMessage = "发布微博超过上限!";
                break;
            case Constant.PASSWORD_ERROR:
                errorMessage = "密码不正确 !";
                break;

            case Constant.INVALID_CLASSIFY:
                errorMessage = "无效分类!";
                break;
            case Constant.INVALID_STATUS_CODE:
                errorMessage = "无效状态码!";
                break;
            case Constant.NOT_AUTHORITY_TO_REMIND:
                errorMessage = "提醒失败，需要权限 !";
                break;
            case Constant.REPEAT_CONTENT:
                errorMessage = "不能重复发同一条微博!";
                break;
            case Constant.PERMISSION_DENIED:
                errorMessage = "该资源需要appkey拥有更高级的授权 !";
                break;
            // Any code not listed, including 0 from an object whose fields were never set, gets
            // this general retry message.
            default:
                errorMessage = "新浪微博接口错误,请稍后重试!";
                break;
        }

        // Never null, since the switch assigns a string literal on every path.
        return errorMessage;
    }
}
