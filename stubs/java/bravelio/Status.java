package bravelio;

import bravelio.http.ErrorUtils;

/**
 * Stand-in for the missing Weibo SDK part: the answer to a posted status. Its error stays null
 * when the post went through.
 */
public class Status extends ErrorUtils {
}
