/*
 * Collects a search term and hands it to Search_Result through the intent extra "SEARCH_TERM".
 * onCreate must run first, because it binds the text field, the button and the Utils that onClick
 * uses. onClick trims the text and then takes one of two paths: an empty term gets a toast, and
 * any other term starts the result screen with a slide-in animation and closes this screen. The
 * toolbar's up arrow goes through onBackPressed, so both ways out play the same exit animation.
 */
package syneren.com.syneren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import syneren.com.syneren.fragment.Search_Result;
import syneren.com.syneren.utility.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Takes a search term and opens Search_Result for it under "SEARCH_TERM".
 */
public class Search extends AppCompatActivity implements View.OnClickListener {
    EditText et_search;
    Button btn_search;
    Utils utils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_search);
        toolbar.setTitle("Search");
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        utils = new Utils(Search.this);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
    }

    /**
     * Wraps the context before any view is inflated, so the Calligraphy font settings reach every
     * view of this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Trimming makes a term of only spaces count as empty: "   " becomes "" and gets the toast
        // instead of a search.
        String search_term = et_search.getText().toString().trim();
        if (search_term.length() == 0) {
            utils.showToast("Enter a Search Term");
        } else {
            Intent i = new Intent(Search.this, Search_Result.class);
            i.putExtra("SEARCH_TERM", search_term);
            startActivity(i);
            // Must follow startActivity directly to apply to that transition: the new screen
            // slides in from the right while this one stays still.
            overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
            // Search_Result's "back to search" button opens a new Search, so this one is closed.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the opening animation: the screen beneath stays still while this
        // one slides out to the right.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
