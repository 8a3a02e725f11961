package bravelio.http;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import bravelio.User;
import bravelio.WeiboException;

/**
 * Stand-in for the missing Weibo SDK part: Sina's OAuth sign-in without network. Request tokens,
 * issued access tokens and Sina accounts are kept in memory, one set per JVM. The 6-digit PIN
 * names the account, so the same PIN always signs in to the same account.
 */
public class HttpClient {

    private static final Set<String> requestTokens = new HashSet<String>();
    private static final Map<String, AccessToken> accessTokens = new HashMap<String, AccessToken>();
    private static final Map<String, User> accounts = new HashMap<String, User>();

    public RequestToken getOAuthRequestToken() throws WeiboException {
        RequestToken requestToken = new RequestToken(newKey());
        synchronized (HttpClient.class) {
            requestTokens.add(requestToken.getToken());
        }
        return requestToken;
    }

    public String getAuthorizationURL() {
        return "http://server.example/oauth/authorize";
    }

    /**
     * Each request token is exchanged once. The account's id is 1000000000 plus the PIN; an even
     * last digit gives a male account, an odd one a female.
     */
    public AccessToken getOAuthAccessToken(RequestToken requestToken, String pin) throws WeiboException {
        synchronized (HttpClient.class) {
            if (pin == null || !pin.matches("[0-9]{6}") || !requestTokens.remove(requestToken.getToken())) {
                throw new WeiboException("request token or PIN refused", 401);
            }
            long id = 1000000000L + Long.parseLong(pin);
            if (!accounts.containsKey(String.valueOf(id))) {
                String gender = (id % 2 == 0) ? "m" : "f";
                accounts.put(String.valueOf(id), new User(id, "sina" + pin, gender, "Sina " + pin));
            }
            AccessToken accessToken = new AccessToken(newKey(), newKey(), id);
            accessTokens.put(accessToken.getToken(), accessToken);
            return accessToken;
        }
    }

    /**
     * The account of an access token issued here with that secret, or null.
     */
    public static synchronized User account(String token, String tokenSecret) {
        AccessToken accessToken = accessTokens.get(token);
        if (accessToken == null || !accessToken.getTokenSecret().equals(tokenSecret)) {
            return null;
        }
        return accounts.get(String.valueOf(accessToken.getUserId()));
    }

    /**
     * The account with that id, or null.
     */
    public static synchronized User account(String id) {
        return accounts.get(id);
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
