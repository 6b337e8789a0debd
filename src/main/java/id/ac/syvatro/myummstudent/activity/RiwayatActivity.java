/*
 * onCreate sets the toolbar with an up arrow and adds SixFragment1 to R.id.container on a first
 * creation only. onOptionsItemSelected sends the up arrow to onBackPressed, so it behaves like the
 * back button.
 */
package id.ac.syvatro.myummstudent.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import id.ac.syvatro.myummstudent.R;
import id.ac.syvatro.myummstudent.fragment.SixFragment1;

/**
 * Payment history opened from the profile tab: SixFragment1 under a toolbar with an up arrow.
 */
public class RiwayatActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riwayat);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Not added to the back stack, so back finishes the activity instead of just removing
            // the fragment.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SixFragment1())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Returning true marks the up arrow as handled; other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
