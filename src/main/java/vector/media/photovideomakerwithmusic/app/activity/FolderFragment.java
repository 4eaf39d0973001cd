package vector.media.photovideomakerwithmusic.app.activity;

import android.annotation.SuppressLint;

/**
 * Gallery page that adds public folder path and title fields.
 */
@SuppressLint("ValidFragment")
public class FolderFragment extends GalleryFragment {

    public String folderPath;
    public String folderTitle;
}
