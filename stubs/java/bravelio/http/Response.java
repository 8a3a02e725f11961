package bravelio.http;

import org.json.JSONObject;

/**
 * Stand-in for the missing Weibo SDK part: an answer of the in-memory Weibo, already as JSON.
 */
public class Response {

    private final JSONObject json;

    public Response(JSONObject json) {
        this.json = json;
    }

    public JSONObject asJSONObject() {
        return json;
    }
}
