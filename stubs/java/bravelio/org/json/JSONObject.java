package bravelio.org.json;

import java.util.Map;

/**
 * Stand-in for the missing Weibo SDK part: the SDK's JSON object, handing on to org.json.
 */
public class JSONObject {

    private final org.json.JSONObject json;

    /**
     * Maps and collections among the values become JSON objects and arrays.
     */
    public JSONObject(Map<String, ?> map) {
        this(new org.json.JSONObject(map));
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        try {
            return new JSONArray(json.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public int getInt(String name) throws JSONException {
        try {
            return json.getInt(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(String name) throws JSONException {
        try {
            return json.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
