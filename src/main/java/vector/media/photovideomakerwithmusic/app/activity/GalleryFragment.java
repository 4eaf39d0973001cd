/*
 * Fragment page that shows the images of one media-store bucket in a three-column grid and links
 * taps to Gallery_Activity's strip of selected images. The bucket id is stored in the arguments
 * bundle, so onCreate reads it back even after the system re-creates the page. onCreateView
 * prepares the application's gallery, then loadBucketPhotos queries MediaStore newest first, fills
 * folderList and attaches an ImageListAdapter. The list, both adapters, the context and the
 * application are static, so every page shares them and the last page to load replaces them.
 * Tapping a tile refreshes the count and rebuilds the strip; a remove from the strip refreshes the
 * count and every page's grid.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ImageListAdapter;
import adapters.SelectedImageAdapter;
import adapters.ViewClickListener;

import java.util.ArrayList;

import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

public class GalleryFragment extends Fragment {

    /**
     * Shared by all pages and replaced with a new list on each load.
     */
    public static ArrayList<PhotoItem> folderList;
    RecyclerView recyclerView;
    String bucketId;
    /**
     * Set by the constructor and set again in onCreateView.
     */
    public static Context appContext;

    public static ImageListAdapter folderAdapter;
    public static SelectedImageAdapter photoAdapter;
    public static MyApplication myApplication;


    /**
     * When the system re-creates the fragment, it uses the empty constructor; onCreate then takes
     * bucketId back from the arguments.
     */
    @SuppressLint("ValidFragment")
    public GalleryFragment(Context context, String bucketId) {
        appContext = context;
        setBucketId(bucketId);
    }

    @SuppressLint("ValidFragment")
    public GalleryFragment() {
    }

    /**
     * Keeps the id both in the field and in a new arguments bundle, which replaces any earlier
     * one.
     */
    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
        Bundle arguments = new Bundle();
        arguments.putString("bucket_id", bucketId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so the page must have gone through
        // setBucketId before it is created.
        bucketId = requireArguments().getString("bucket_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_, container, false);

        // Runs before the instance is stored so that the gallery data is ready when this page
        // reads it.
        MyApplication.getInstance().prepareGallery();

        myApplication = MyApplication.getInstance();
        // a re-created page was not handed the new activity
        appContext = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.rec_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(appContext, 3));

        loadBucketPhotos(bucketId);

        return view;
    }

    private void loadBucketPhotos(String bucketId) {
        try {
            GalleryFragment.this.folderList = new ArrayList<PhotoItem>();
            PhotoItem photo;
            // the bucket ID is bound as an argument, not pasted into the selection
            Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, "bucket_id = ?", new String[]{String.valueOf(bucketId)},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");

            ArrayList<String> addedPaths = new ArrayList<String>();

            GalleryFragment.this.folderList.clear();

            // With a null cursor the list stays empty, and an empty adapter is still attached
            // below.
            if (cursor != null) {

                while (cursor.moveToNext()) {

                    photo = new PhotoItem();

                    photo.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));

                    if (!addedPaths.contains(photo.bucketId)) {
                        photo.folderName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                        photo.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                        addedPaths.add(photo.imagePath);

                        GalleryFragment.this.folderList.add(photo);
                    }
                }

                cursor.close();
            }
            // Built only after every row is read, so the grid receives the finished list.
            folderAdapter = new ImageListAdapter(appContext, GalleryFragment.this.folderList);
            recyclerView.setAdapter(folderAdapter);

            folderAdapter.setListener(new ViewClickListener<Object>() {
                @Override
                public void onItemClick(View view, Object obj) {
                    // Each tap re-reads the selection from the application, updates the count
                    // badge and builds a new strip adapter from it.
                    MyApplication.selectedImageList = myApplication.getSelectedImages();

                    Gallery_Activity.selectionText.setText(String.valueOf(MyApplication.selectedImageList.size()));

                    photoAdapter = new SelectedImageAdapter(getActivity(), MyApplication.selectedImageList);

                    // One row laid out horizontally, so the selected images form a strip that
                    // scrolls sideways.
                    Gallery_Activity.selectedRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
                    Gallery_Activity.selectedRecycler.setItemAnimator(new DefaultItemAnimator());
                    Gallery_Activity.selectedRecycler.setAdapter(photoAdapter);
                    // the strip tells of a remove before it removes, so the count and every
                    // page's badges are shown after it
                    SelectedImageAdapter.setItemClickListener(new ViewClickListener<Object>() {
                        @Override
                        public void onItemClick(View view, Object item) {
                            Gallery_Activity.selectionText.post(new Runnable() {
                                @Override
                                public void run() {
                                    Gallery_Activity.selectionText.setText(String.valueOf(myApplication.getSelectedImages().size()));
                                    for (Fragment page : getActivity().getSupportFragmentManager().getFragments()) {
                                        if (page instanceof GalleryFragment) {
                                            ((GalleryFragment) page).recyclerView.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                    });

                }
            });
        } catch (Exception ex) {
            // Any failure, such as a missing column or a null context, is logged with the bucket
            // id; if it happens before the adapter is attached, the grid stays empty.
            Log.e("GalleryFragment", "loadBucketPhotos: " + bucketId, ex);
        }
    }

}
