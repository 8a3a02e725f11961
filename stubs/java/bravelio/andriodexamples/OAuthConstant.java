package bravelio.andriodexamples;

import bravelio.Weibo;

/**
 * Stand-in for the missing Weibo SDK part: holds the one Weibo that the whole app shares.
 */
public class OAuthConstant {

    private static final OAuthConstant instance = new OAuthConstant();

    private final Weibo weibo = new Weibo();

    public static OAuthConstant getInstance() {
        return instance;
    }

    public Weibo getWeibo() {
        return weibo;
    }
}
