package bravelio.http;

/**
 * Stand-in for the missing Weibo SDK part: an OAuth request token issued by HttpClient.
 */
public class RequestToken {

    private final String token;

    RequestToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
