/*
 * Builds the picture stack once, in onCreate, under a toolbar titled "Prescription" whose up arrow
 * just goes back. One ImageView is created per path, in list order, and Glide loads each file into
 * its view in the background.
 */
package syneren.com.syneren.FullScreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import syneren.com.syneren.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the pictures whose file paths come in the "ima" extra, one under the other, each as wide
 * as the screen.
 */
public class FullScreenViewActivity extends AppCompatActivity {

    /**
     * The vertical container the image views are appended to, first path at the top.
     */
    LinearLayout lm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_fullscreen);
        toolbar.setTitle("Prescription");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lm = (LinearLayout) findViewById(R.id.linearMain_fullscreen);
        ArrayList<String> image_paths = getIntent().getStringArrayListExtra("ima");
        for (int j = 0; j < image_paths.size(); j++) {
            ImageView ivDynamic = new ImageView(this);
            // Full width and wrap-content height; with setAdjustViewBounds the view's height
            // follows the picture's aspect ratio instead of leaving empty bands.
            ivDynamic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ivDynamic.setAdjustViewBounds(true);
            Glide.with(this).load(image_paths.get(j)).into(ivDynamic);
            lm.addView(ivDynamic);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy's font settings apply to the views this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, handled or not.
        return true;
    }
}
