package bravelio;

/**
 * Stand-in for the missing Weibo SDK part: which page of a cursor-paged list Weibo returns.
 */
public class Paging {

    int count = 50;
    int cursor = 0;

    public void setCount(int count) {
        this.count = count;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }
}
