/*
 * Inflates the gallery layout and finds its views, then links the tab layout to the pager. No
 * adapter or click listener is set on them here.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import vector.media.photovideomakerwithmusic.app.R;

public class New_Activity extends AppCompatActivity  {
    TextView selectionText;
    ImageButton doneButton;
    ViewPager viewPager;
    RecyclerView selectedRecycler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_);

        selectionText=findViewById(R.id.tvSelection);
        doneButton=findViewById(R.id.imgDone);
        viewPager=findViewById(R.id.viewpager);
        selectedRecycler=findViewById(R.id.rec_selected);

        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // The pager has no adapter at this point, so linking it gives the tab layout no pages to
        // show.
        tabLayout.setupWithViewPager(viewPager);
    }
}
