/*
 * Builds a three-page ViewPager whose tabs show an icon above their title. onCreate fills the
 * adapter with the finance, history and help fragments, links the TabLayout so it makes one tab
 * per page, and then gives each tab a custom view. Unlike the other screens here, this toolbar has
 * no up arrow and there is no options handler.
 */
package id.ac.syvatro.myummstudent.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import id.ac.syvatro.myummstudent.R;
import id.ac.syvatro.myummstudent.fragment.FourFragment1;
import id.ac.syvatro.myummstudent.fragment.SixFragment1;
import id.ac.syvatro.myummstudent.fragment.TwoFragment;

/**
 * The monitoring home opened by the parent and advisor logins: finance, payment history and help
 * tabs, each tab shown as an icon above its title.
 */
public class CustomViewIconTextTabsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indexed by tab position, so the order must match the addFragment calls below: Keuangan,
     * Riwayat, Bantuan.
     */
    private int[] tabIcons = {
            R.drawable.ic_tab_keuangan,
            R.drawable.ic_tab_riwayat,
            R.drawable.ic_tab_bantuan
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tabs);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Page order is the order of the addFragment calls, and each title becomes its tab's text.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FourFragment1(), "Keuangan");
        adapter.addFragment(new SixFragment1(), "Riwayat");
        adapter.addFragment(new TwoFragment(), "Bantuan");
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Must come before the loop, since this is what creates the tabs and gives them the
        // adapter's titles.
        tabLayout.setupWithViewPager(viewPager);

        // Each tab keeps its title from the adapter and shows it under its icon.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Runs once per tab; a fourth page would read past the end of tabIcons.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated with no parent, so the root's layout parameters in custom_tab are not
            // applied.
            View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            ((ImageView) tabView.findViewById(R.id.tabIcon)).setImageResource(tabIcons[i]);
            ((TextView) tabView.findViewById(R.id.tabText)).setText(tab.getText());
            tab.setCustomView(tabView);
        }
    }
}
