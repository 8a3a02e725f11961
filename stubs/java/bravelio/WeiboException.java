package bravelio;

/**
 * Stand-in for the missing Weibo SDK part: a refused Weibo call. A refusal by Sina carries
 * Sina's error JSON as its message.
 */
public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    private int statusCode = -1;

    public WeiboException(String msg, Exception cause) {
        super(msg, cause);
    }

    public WeiboException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
