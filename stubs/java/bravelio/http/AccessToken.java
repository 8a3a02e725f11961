package bravelio.http;

/**
 * Stand-in for the missing Weibo SDK part: an OAuth access token issued by HttpClient for one
 * Sina account.
 */
public class AccessToken {

    private final String token;
    private final String tokenSecret;
    private final long userId;

    AccessToken(String token, String tokenSecret, long userId) {
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public long getUserId() {
        return userId;
    }
}
