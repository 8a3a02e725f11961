package bravelio;

import com.zensaro.doudou.youth.bean.WeiboAtFriendsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bravelio.http.HttpClient;
import bravelio.http.ImageItem;
import bravelio.http.Response;
import org.json.JSONObject;

/**
 * Stand-in for the missing Weibo SDK part: the Sina Weibo API without network. Each call acts for
 * the account of the selected access token (issued by http.HttpClient) on in-memory state, one
 * per JVM. A token that was not issued is refused as Sina refuses a revoked one.
 */
public class Weibo {

    private static final String REVOKED = "{\"error_code\":40072,\"error\":\"40072:accessor was revoked\"}";
    private static final String NO_USER = "{\"error_code\":40023,\"error\":\"40023:user does not exist\"}";

    /** The ids each account follows, in the order followed. */
    private static final Map<Long, Set<String>> friendships = new HashMap<Long, Set<String>>();
    /** The statuses each account posted. */
    private static final Map<Long, List<String>> statuses = new HashMap<Long, List<String>>();

    private String token;
    private String tokenSecret;

    public void setToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    /**
     * The stand-in checks no application key.
     */
    public void setOAuthConsumer(String consumerKey, String consumerSecret) {
    }

    public User verifyCredentials() throws WeiboException {
        return account();
    }

    /**
     * Records that the account follows id; following twice is no error. The flag changes nothing
     * here.
     */
    public void createFriendship(String id, boolean flag) throws WeiboException {
        long userId = account().getId();
        synchronized (Weibo.class) {
            if (!friendships.containsKey(userId)) {
                friendships.put(userId, new LinkedHashSet<String>());
            }
            friendships.get(userId).add(id);
        }
    }

    /**
     * Records the status text; the image is taken as it is. A refused token is answered in the
     * returned Status's error, not thrown.
     */
    public Status uploadStatus(String status, ImageItem item) throws WeiboException {
        User user = HttpClient.account(token, tokenSecret);
        if (user == null) {
            Status refused = new Status();
            refused.setError_code(40072);
            refused.setError("40072:accessor was revoked");
            return refused;
        }
        long userId = user.getId();
        synchronized (Weibo.class) {
            if (!statuses.containsKey(userId)) {
                statuses.put(userId, new ArrayList<String>());
            }
            statuses.get(userId).add(status);
        }
        return new Status();
    }

    public User showUser(String id) throws WeiboException {
        account();
        User user = HttpClient.account(id);
        if (user == null) {
            throw new WeiboException(NO_USER, 400);
        }
        return user;
    }

    /**
     * The followed ids that are Sina accounts here, a page of them from the cursor on; next_cursor
     * is 0 on the last page.
     */
    public List<WeiboAtFriendsBean> getAtFriends(Paging paging) throws WeiboException {
        long userId = account().getId();
        List<Map<String, String>> friends = new ArrayList<Map<String, String>>();
        synchronized (Weibo.class) {
            if (friendships.containsKey(userId)) {
                for (String id : friendships.get(userId)) {
                    User friend = HttpClient.account(id);
                    if (friend != null) {
                        Map<String, String> user = new HashMap<String, String>();
                        user.put("screen_name", friend.getScreenName());
                        friends.add(user);
                    }
                }
            }
        }
        int end = Math.min(friends.size(), paging.cursor + paging.count);
        Map<String, Object> page = new HashMap<String, Object>();
        page.put("users", friends.subList(Math.min(paging.cursor, end), end));
        page.put("next_cursor", end < friends.size() ? end : 0);
        return WeiboAtFriendsBean.constructUsers(new Response(new JSONObject(page)));
    }

    private User account() throws WeiboException {
        User user = HttpClient.account(token, tokenSecret);
        if (user == null) {
            throw new WeiboException(REVOKED, 400);
        }
        return user;
    }
}
