/*
 * Lists every MediaStore image bucket as one tab in a ViewPager. Each page is a GalleryFragment
 * for that bucket's ID. loadFolders fills the shared static folders list, and the pager adapter
 * reads that same list for page count, titles and bucket IDs. Done opens the arrange screen once
 * the application holds at least three selected images. The screen finishes itself on resume when
 * ShareState reports a return from the share screen.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

public class Gallery_Activity extends AppCompatActivity {

    /**
     * Shared by the activity and its pager adapter; onCreate rebuilds it before loadFolders fills
     * it.
     */
    public static ArrayList<FolderFragment> folders;
    ImageView doneButton;
    public static TextView selectionText;

    private MyApplication myApplication;

    public static RecyclerView selectedRecycler;
    ViewPager viewPager;

    /**
     * The application instance is read at construction time, before onCreate runs.
     */
    public Gallery_Activity(){
        myApplication = MyApplication.getInstance();
    }


    private void loadFolders() {
        String[] projectionPhotos = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        // No selection or sort order is given, so every external image row comes back in the
        // provider's default order, and the tabs follow that order.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, null, null, null);
        ArrayList<String> bucketIds = new ArrayList<String>();

        // Clearing first lets a repeat call rebuild the list without duplicates.
        folders.clear();
        if (cursor != null) {

            // one entry per bucket
            while (cursor.moveToNext()) {
                FolderFragment folder = new FolderFragment();
                // The bucket ID is the dedupe key and the page's bucket; the display name is the
                // tab title.
                folder.folderId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                // Only the first row of each bucket creates a folder, so a bucket holding 40
                // images yields one tab, titled with that first row's display name.
                if (!bucketIds.contains(folder.folderId)) {
                    folder.folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    folders.add(folder);
                    bucketIds.add(folder.folderId);
                }
            }
            // The cursor is closed only when the query returned one.
            cursor.close();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_);

        selectionText=findViewById(R.id.tvSelection);
        doneButton=findViewById(R.id.imgDone);
        viewPager=findViewById(R.id.viewpager);
        selectedRecycler=findViewById(R.id.rec_selected);

        folders = new ArrayList<>();
        loadFolders();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // With no folders, the pager gets no adapter and the tabs are not linked to it.
        if(folders.size()>0){
        viewPager.setAdapter(new FolderPagerAdapter(getSupportFragmentManager(), this, folders));
        tabLayout.setupWithViewPager(viewPager);}

    doneButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // More than two selected images, that is three or more, opens the arrange screen with
            // request 123.
            if(myApplication.getSelectedImages().size()>2){
                Intent arrange = new Intent(Gallery_Activity.this, ArrangeImageActivity1.class);
                startActivityForResult(arrange,123); }
            else
                Toast.makeText(Gallery_Activity.this, "Select more than 3 Images for create video", Toast.LENGTH_SHORT).show();
        }
    });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the share screen, the start screen below lists the new video
        if (ShareState.returnedFromShare) {
            finish();
        }
    }

    class FolderPagerAdapter extends FragmentPagerAdapter {
        Context context;

        public FolderPagerAdapter(FragmentManager fm, Context context, ArrayList<FolderFragment> folders) {
            super(fm);
            this.context = context;
            // Stores the passed list back into the static field, so the adapter and the activity
            // read the same list.
            Gallery_Activity.folders = folders;
        }

        @Override
        public Fragment getItem(int position) {

             // Each page receives the folder's bucket ID, so folders of the same name stay apart.
            return new GalleryFragment(context, folders.get(position).folderId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return folders.get(position).folderName;
        }

        @Override
        public int getCount() {
            return folders.size();
        }
    }
}
