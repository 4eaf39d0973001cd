package model;

/**
 * One picture of the phone's gallery, and how many times it is in the selection.
 */
public class PhotoItem {
    public String imagePath;
    public String folderName;
    public String bucketId;
    public int selectedCount;

    public String getImagePath() {
        return imagePath;
    }

    public void setPath(String path) {
        this.imagePath = path;
    }
}
