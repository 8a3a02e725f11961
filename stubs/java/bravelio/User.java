package bravelio;

/**
 * Stand-in for the missing Weibo SDK part: a Sina account as the in-memory stand-in holds it.
 */
public class User {

    private final long id;
    private final String name;
    private final String gender;
    private final String screenName;

    public User(long id, String name, String gender, String screenName) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.screenName = screenName;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** "m" or "f". */
    public String getGender() {
        return gender;
    }

    public String getScreenName() {
        return screenName;
    }
}
