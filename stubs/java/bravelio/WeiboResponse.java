package bravelio;

/**
 * Stand-in for the missing Weibo SDK part: the superclass of the app's Weibo beans.
 */
public class WeiboResponse {
}
