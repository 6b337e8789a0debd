/*
 * Builds a title-less home screen whose Toolbar serves as the action bar, and fills a ViewPager
 * with five fragments through ViewPagerAdapter. A TabLayout is tied to that pager, so its tabs
 * take their titles from the adapter. The options menu inflated from menu_main sends each listed
 * item id to its own activity; any other id goes to the superclass.
 */
package id.ac.syvatro.myummstudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import id.ac.syvatro.myummstudent.R;
import id.ac.syvatro.myummstudent.fragment.FiveFragment;
import id.ac.syvatro.myummstudent.fragment.FourFragment;
import id.ac.syvatro.myummstudent.fragment.SixFragment;
import id.ac.syvatro.myummstudent.fragment.ThreeFragment;
import id.ac.syvatro.myummstudent.fragment.TwoFragment;

/**
 * The student's home: profile, finance, estimate, payment history and help tabs. The toolbar
 * menu opens the screens that no tab starts.
 */
public class SimpleTabsActivity1 extends AppCompatActivity {
    /**
     * Held as fields but only used inside onCreate once the layout is inflated.
     */
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features can only be requested before content is added, so this call has to come
        // before setContentView; the Toolbar then stands in for the removed title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tabs);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tab positions follow the order of the addFragment calls below: position 0 is
        // ThreeFragment under "Profil" and position 4 is TwoFragment under "Bantuan", so the
        // fragment class names do not match the tab order.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ThreeFragment(), "Profil");
        adapter.addFragment(new FourFragment(), "Keuangan");
        adapter.addFragment(new FiveFragment(), "Estimasi");
        adapter.addFragment(new SixFragment(), "Riwayat");
        adapter.addFragment(new TwoFragment(), "Bantuan");
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after setAdapter, so the five tabs are built at once from the adapter's page titles
        // and stay linked to the pager's position in both directions.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each handled id opens its screen on top of this one and returns true to consume the tap;
        // an unlisted id reaches the superclass's handling instead.
        switch (menuItem.getItemId()) {
            case R.id.menu_jadwal:
                startActivity(new Intent(SimpleTabsActivity1.this, JadwalActivity.class));
                return true;
            case R.id.menu_aik:
                startActivity(new Intent(SimpleTabsActivity1.this, NilaiAikActivity.class));
                return true;
            case R.id.menu_perpus:
                startActivity(new Intent(SimpleTabsActivity1.this, ActivityPerpus.class));
                return true;
            case R.id.menu_keuangan:
                startActivity(new Intent(SimpleTabsActivity1.this, KeuanganActivity.class));
                return true;
            case R.id.menu_wisuda:
                startActivity(new Intent(SimpleTabsActivity1.this, WisudaActivity.class));
                return true;
            case R.id.menu_yudisium:
                startActivity(new Intent(SimpleTabsActivity1.this, YudisiumActivity.class));
                return true;
            case R.id.menu_helpit:
                startActivity(new Intent(SimpleTabsActivity1.this, ActivityHelpIT.class));
                return true;
            case R.id.menu_panduan:
                startActivity(new Intent(SimpleTabsActivity1.this, HelpFront.class));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
