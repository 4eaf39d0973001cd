package vector.media.photovideomakerwithmusic.app.activity;

import android.annotation.SuppressLint;

/**
 * Gallery page that adds public fields for a folder's bucket ID and display name.
 */
@SuppressLint("ValidFragment")
public class FolderFragment extends GalleryFragment {

    public String folderName;
    public String folderId;
}
