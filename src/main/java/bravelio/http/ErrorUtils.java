package bravelio.http;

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
     * Keys missing from the JSON leave error_code at 0 and error null.
     */
    public ErrorUtils(JSONObject jsonData) {
        init(jsonData);
    }

    /**
     * error_code stays 0 and error stays null until the setters are called.
     */
    public ErrorUtils() {
    }

    /**
     * A JSONException is only logged, so a field read before it keeps its value and the other
     * stays at its default.
     */
    private void init(JSONObject json) {
        try {
            // Each key is checked on its own, so a response with only one of the two fields still
            // fills that one.
            if (json.has("error_code")) {
                error_code = json.getInt("error_code");
            }
            if (json.has("error")) {
                error = json.getString("error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int errorCode) {
        error_code = errorCode;
    }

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
        return ss[0].matches("\\d+") ? Integer.parseInt(ss[0]) : error_code;
    }

    /**
     * Public form of the same parsing on the stored error text, with the same fallback to
     * error_code for null or a prefix that is not a number.
     */
    public Integer getDetailErrorCode() {
        String ss[] = error == null ? new String[] { "" } : error.split(":");

        return ss[0].matches("\\d+") ? Integer.parseInt(ss[0]) : error_code;
    }

    /**
     * 处理返回错误
     */
    public String getDetailError() {

        String errorMessage = "";
        // The code is taken from the error text, and from error_code only when the text has no
        // number before its colon.
        int detailError = getDetailErrorCode(this.error);

        // Some codes share one message. 40001 and 40054 both give the parameter-error text, 40041
        // and 40065 both give the empty-uid text, and 40304 and 40308 both give the posting-limit
        // text.
        switch (detailError) {
            case 40053:
                errorMessage = "权限不足 !";
                break;
            case 40001:
                errorMessage = "参数错误!";
                break;
            case 40015:
                errorMessage = "该条评论不是当前登录用户发布的评论 !";
                break;
            case 40027:
                errorMessage = "verifier错误 !";
                break;
            case 40002:
                errorMessage = "没有操作权限! ";
                break;

            case 40032:
                errorMessage = "标签参数为空 !";
                break;
            case 40033:
                errorMessage = "目标用户不存在!";
                break;
            case 40045:
                errorMessage = "不支持的图片类型,支持的图片类型有JPG,GIF,PNG!";
                break;
            case 40007:
                errorMessage = "格式不支持，仅仅支持XML或JSON格式 !";
                break;
            case 40008:
                errorMessage = "图片大小错误，上传的图片大小上限为5M!";
                break;
            case 40009:
                errorMessage = "图片错误,请确保使用multipart上传了图片 !";
                break;
            case 40010:
                errorMessage = "私信不存在!";
                break;
            case 40011:
                errorMessage = "私信发布超过上限!";
                break;
            case 40012:
                errorMessage = "微博内容为空!";
                break;
            case 40013:
                errorMessage = "微博太长，请确认不超过140个字符 !";
                break;
            case 40016:
                errorMessage = "微博id为空 !";
                break;
            case 40017:
                errorMessage = "不能给不是你粉丝的人发私信 !";
                break;
            case 40018:
                errorMessage = "ids参数为空 !";
                break;
            case 40019:
                errorMessage = "不合法的私信 !";
                break;
            case 40020:
                errorMessage = "评论ID为空 !";
                break;
            case 40036:
                errorMessage = "该微博不是当前用户发布的微博! ";
                break;
            case 40037:
                errorMessage = "不合法的评论 !";
                break;
            case 40021:
                errorMessage = "不是属于你的私信 !";
                break;
            case 40022:
                errorMessage = "appkey缺失!";
                break;
            case 40023:
                errorMessage = "用户不存在 ";
                break;
            case 40024:
                errorMessage = "ids过多,不能超过20个!";
                break;
            case 40025:
                errorMessage = "不能发布相同的微博 ";
                break;
            case 40026:
                errorMessage = "目标用户id或者名字不正确!";
                break;
            case 40028:
                errorMessage = "新浪内部接口错误,请稍后重试!";
                break;
            case 40039:
                errorMessage = "地理信息输入错误 !";
                break;
            case 40040:
                errorMessage = "IP限制，不能请求该资源 !";
                break;
            case 40043:
                errorMessage = "domain参数错误 !";
                break;
            case 40059:
                errorMessage = "记录已存在!";
                break;
            case 40064:
                errorMessage = "urls太多了!";
                break;
            case 40072:
                errorMessage = "你已经解除了授权!";
                break;
            case 40075:
                errorMessage = "需要系统管理员的权限 !";
                break;

            case 40301:
                errorMessage = "已拥有列表上限 !";
                break;
            case 40302:
                errorMessage = "认证失败!";
                break;
            case 40303:
                errorMessage = "您已经关注了TA!";
                break;
            case 40304:
                errorMessage = "发布微博超过上限!";
                break;
            case 40305:
                errorMessage = "发布评论超过上限!";
                break;
            case 40306:
                errorMessage = "用户名密码认证超过请求限制!";
                break;
            case 40030:
                errorMessage = "列表名太长，请确保输入的文本不超过10个字符 !";
                break;
            case 40031:
                errorMessage = "该微博不存在或者已删除!";
                break;
            case 40034:
                errorMessage = "不能转发自己的微博! ";
                break;
            case 40035:
                errorMessage = "列表描述太长，请确保输入的文本不超过70个字符 !";
                break;
            case 40041:
                errorMessage = "uid参数为空!";
                break;
            case 40042:
                errorMessage = "token参数为空 !";
                break;
            case 40044:
                errorMessage = "appkey参数缺失 !";
                break;
            case 40054:
                errorMessage = "参数错误!";
                break;

            case 40060:
                errorMessage = "数据库错误!";
                break;
            case 40061:
                errorMessage = "列表名冲突 !";
                break;
            case 40062:
                errorMessage = "id列表太长了!";
                break;
            case 40063:
                errorMessage = "urls是空的 !";
                break;
            case 40065:
                errorMessage = "uid参数为空!";
                break;
            case 40066:
                errorMessage = "url是空值!";
                break;
            case 40067:
                errorMessage = "trend_name是空值!";
                break;
            case 40068:
                errorMessage = "trend_id是空值!";
                break;
            case 40069:
                errorMessage = "userid是空值!";
                break;
            case 40070:
                errorMessage = "第三方应用访问api接口权限受限制 !";
                break;
            case 40071:
                errorMessage = "该用户必须是你关注的用户 !";
                break;

            case 40073:
                errorMessage = "目前不支持私有分组 !";
                break;
            case 40074:
                errorMessage = "创建list失败 !";
                break;
            case 40076:
                errorMessage = "含有非法词 !";
                break;

            case 40307:
                errorMessage = "请求的HTTP METHOD不支持 !";
                break;
            case 40308:
                errorMessage = "发布微博超过上限!";
                break;
            case 40309:
                errorMessage = "密码不正确 !";
                break;

            case 40082:
                errorMessage = "无效分类!";
                break;
            case 40083:
                errorMessage = "无效状态码!";
                break;
            case 40084:
                errorMessage = "提醒失败，需要权限 !";
                break;
            case 40093:
                errorMessage = "不能重复发同一条微博!";
                break;
            case 40314:
                errorMessage = "该资源需要appkey拥有更高级的授权 !";
                break;
            // Any number without its own case falls back to this generic retry message.
            default:
                errorMessage = "新浪微博接口错误,请稍后重试!";
                break;
        }

        return errorMessage;
    }
}
