package com.wp.smilee.downloaded;

/**
 * One saved wallpaper from MediaStore: its media id and file path.
 */
public class ImageItems {

    /**
     * Set only in the constructor; the class has no setters.
     */
    private long thumb;
    private String path;

    public ImageItems(long thumb, String path) {
        this.thumb = thumb;
        this.path = path;
    }

    public long getThumb() {
        return thumb;
    }

    public String getPath() {
        return path;
    }
}
