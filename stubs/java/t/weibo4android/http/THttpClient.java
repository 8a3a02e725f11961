package t.weibo4android.http;

/**
 * Stand-in for the missing Tencent Weibo SDK part: the client that TWeiboSupport creates. Nothing
 * calls it, so it holds nothing.
 */
public class THttpClient {
}
