/*
 * Shows a help page for one IT service, chosen by a title string with markup tags that arrives in
 * the launching intent. onCreate sets up the toolbar and renders the title. It then compares the
 * raw title against a fixed chain of labels. The matching branch loads up to six guide images from
 * remote addresses into the photo views, in order, and either points the action button at a
 * related web address or store listing, or hides it. The launcher and this chain must agree on the
 * exact text, tags included. The toolbar's up arrow and the back key both close the screen.
 */
package id.ac.syvatro.myummstudent.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import id.ac.syvatro.myummstudent.R;

/**
 * Keeps only view references and a scratch address. All setup happens once in onCreate, and
 * nothing is written to or read from savedInstanceState.
 */
public class Display_layananit extends AppCompatActivity {

    /**
     * Six zoomable image slots, filled strictly in order from photoView to photoView5. A branch
     * with n images fills the first n and leaves the rest as the layout defines them. For example,
     * the Wi-Fi branch fills only photoView and photoView1, so photoView2 to photoView5 are never
     * loaded there.
     */
    PhotoView photoView, photoView1, photoView2, photoView3, photoView4, photoView5;
    /**
     * Looked up inside each matched branch rather than once up front. When no label matches, the
     * button is never touched and keeps whatever text and visibility the layout gives it.
     */
    Button button1;
    /**
     * Scratch holder for the address of the next image. Each value is passed to Glide before the
     * field is overwritten, and Java passes the String reference by value. Reassigning the field
     * therefore does not change any request already started.
     */
    String urlPhotoNew;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, because window features cannot be requested
        // once content has been added. Removing the default title leaves the toolbar below as the
        // only bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_help);

        // Installed as the support action bar so that getSupportActionBar() on the next line
        // returns it rather than null. It also makes the up arrow enabled next arrive in
        // onOptionsItemSelected as android.R.id.home.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView1 = (PhotoView) findViewById(R.id.photo_view1);
        photoView2 = (PhotoView) findViewById(R.id.photo_view2);
        photoView3 = (PhotoView) findViewById(R.id.photo_view3);
        photoView4 = (PhotoView) findViewById(R.id.photo_view4);
        photoView5 = (PhotoView) findViewById(R.id.photo_view5);
        TextView textTitle = (TextView) findViewById(R.id.title);

        // Precondition: the launching intent must carry a String extra under the key "parameter".
        // Both the title text and the branch choice below come from this one value.
        String dataFromAdapter = getIntent().getExtras().getString("parameter");
        // The value holds HTML underline tags, so Html.fromHtml shows "<u>Simutu</u>" as an
        // underlined Simutu. The comparisons below still use the raw string with its tags.
        textTitle.setText(Html.fromHtml(dataFromAdapter));

        // Matching is exact and case-sensitive on the raw markup. A label that differs by a tag, a
        // space or a letter's case matches no branch. In that case only the title is shown, no
        // image loads and the button keeps its layout defaults. The branches are exclusive, so at
        // most one runs.
        if (dataFromAdapter.equals("<u>Email-UMM</u>")){
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit1email1.jpg";
            // Both caches are off, so Glide neither reads nor writes a disk or memory copy, and
            // each opening of the page downloads the image again. Every image request below uses
            // the same settings. Loading is asynchronous, so onCreate returns before the images
            // appear.
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit1email2.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView1);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit1email3.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView2);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit1email4.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView3);

            // The button is configured per branch. Branches with a destination set a label and a
            // click listener that sends a VIEW intent for that address. Branches without one hide
            // the button.
            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Login ke Email");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with a web address lets the system pick a browser or other
                    // handler. This activity stays on the back stack, so returning from the
                    // browser lands here again.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://webmail.campus.example/"));
                    startActivity(intent);
                }
            });
        }else if (dataFromAdapter.equals("<u>Hotspot Area (Free Wifi)</u>")){
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit2wifi1.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit2wifi2.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView1);

            button1 = (Button) findViewById(R.id.button1);
            // GONE rather than INVISIBLE removes the button from layout entirely, so no blank gap
            // is left under the two images.
            button1.setVisibility(View.GONE);
        }else if (dataFromAdapter.equals("<u>Portal Mahasiswa</u>")){
            // Only the first slot is filled here, so photoView1 to photoView5 stay as the layout
            // defines them.
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit3portal1.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Menuju Portal Mahasiswa");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.campus.example"));
                    startActivity(intent);
                }
            });
        }else if (dataFromAdapter.equals("<u>Perpustakaan</u>")){
            // Three images fill photoView, photoView1 and photoView2 in that order, matching the
            // numbering in their addresses.
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit6perpus1.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit6perpus2.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView1);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit6perpus3.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView2);

            button1 = (Button) findViewById(R.id.button1);
            button1.setVisibility(View.GONE);
        }else if (dataFromAdapter.equals("<u>E-Learning</u>")){
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit7learning1.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit7learning2.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView1);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit7learning3.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView2);

            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Menuju E-learning");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.campus.example/id/pages/e-learning.html"));
                    startActivity(intent);
                }
            });
        }else if (dataFromAdapter.equals("<u>Simutu</u>")){
            // A single guide image in the first slot, followed by a button to the service.
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit8simutu.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Menuju Simutu");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://quality.campus.example/"));
                    startActivity(intent);
                }
            });
        }else if (dataFromAdapter.equals("<u>Blog Mahasiswa</u>")){
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit9blog1.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit9blog2.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView1);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit9blog3.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView2);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit9blog4.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView3);

            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Daftar Blog Mahasiswa");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same address as the student portal branch; only the button label
                    // differs.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.campus.example"));
                    startActivity(intent);
                }
            });
        }else if (dataFromAdapter.equals("<u>Surat Keterangan Pendamping Ijazah (SKPI)</u>")){
            // One image in the first slot, then a button to the service, following the same
            // pattern as the Simutu branch above.
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit10skpi.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Menuju SKPI");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://report.campus.example/"));
                    startActivity(intent);
                }
            });
        }else if (dataFromAdapter.equals("<u>PKM-Online</u>")){
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit11pkm.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Menuju PKM Online");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://research.campus.example/"));
                    startActivity(intent);
                }
            });
        }else if (dataFromAdapter.equals("<u>Aplikasi Android MyUMM for Student</u>")){
            // Six images fill every slot, photoView through photoView5. This branch and the parent
            // branch are the only ones that use all six.
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit4student1.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit4student2.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView1);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit4student3.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView2);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit4student4.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView3);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit4student5.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView4);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit4student6.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView5);

            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Menuju Playstore");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market scheme is tried first so that an installed store app opens the
                    // listing directly. If no app can handle that scheme, startActivity throws
                    // ActivityNotFoundException and the catch opens the same listing as an https
                    // page in a browser.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=id.ac.syvatro.myummstudent")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=id.ac.syvatro.myummstudent")));
                    }
                }
            });
        }else if (dataFromAdapter.equals("<u>Aplikasi Android MyUMM for Parent</u>")){
            // Mirrors the student branch: six images in order, then the same store fallback for a
            // different package id.
            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit5parent1.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit5parent2.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView1);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit5parent3.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView2);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit5parent4.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView3);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit5parent5.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView4);

            urlPhotoNew = "http://media.campus.example/files/image/Panduan%20IT%20Android/panduanit5parent6.jpg";
            Glide.with(this).load(urlPhotoNew)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView5);

            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Menuju Playstore");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The same two-step launch as the student branch: market scheme first,
                        // https page if no store app is present.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=id.ac.syvatro.myummparent")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=id.ac.syvatro.myummparent")));
                    }
                }
            });
        }else if (dataFromAdapter.equals("<u>KRS-Online</u>")){

            // This branch loads no images. The button stays visible with a notice as its label,
            // and no click listener is attached.
            button1 = (Button) findViewById(R.id.button1);
            button1.setText("Help Page Belum Tersedia");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow reports android.R.id.home because setDisplayHomeAsUpEnabled(true)
        // was called in onCreate. Routing it to onBackPressed makes the arrow and the back key
        // leave the screen the same way. Returning true marks the event as consumed; any other id
        // goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass runs its default back handling first. finish() then ends the activity, so
        // it leaves the back stack.
        super.onBackPressed();
        finish();
    }
}
