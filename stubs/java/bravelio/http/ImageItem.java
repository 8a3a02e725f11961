package bravelio.http;

/**
 * Stand-in for the missing Weibo SDK part: an image attached to a status.
 */
public class ImageItem {

    private final String name;
    private final byte[] content;

    public ImageItem(String name, byte[] content) {
        this.name = name;
        this.content = content;
    }
}
