package bravelio.org.json;

/**
 * Stand-in for the missing Weibo SDK part: a JSON value that is missing or of another type.
 */
public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }
}
