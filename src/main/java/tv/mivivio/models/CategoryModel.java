/*
 * Mutable data holder for one category: an id, a name, a count, a size, two image strings and a
 * video id, each read and written through a plain getter and setter pair with no validation or
 * derived values.
 */
package tv.mivivio.models;

public class CategoryModel {
    private int count;

    /**
     * String fields stay null and int fields stay 0 until their setters run; each getter returns
     * whatever value was last stored.
     */
    private String id;
    private String name;
    private String image;
    private String bigImage;
    private String videoId;
    private int size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
