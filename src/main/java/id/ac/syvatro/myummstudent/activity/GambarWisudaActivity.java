/*
 * Base screen for one full-screen, zoomable picture from a fixed web folder. Each subclass names
 * its file through namaGambar, and onCreate joins that name to urlGambar and loads the result into
 * the PhotoView with Glide.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import id.ac.syvatro.myummstudent.R;

/**
 * One graduation guide picture in SuratActivity's layout, loaded from the same media folder.
 * GladiActivity, EdaranActivity and AlurActivity each name their file.
 */
public abstract class GambarWisudaActivity extends Activity {
    private static final String urlGambar = "http://news.campus.example/files/image/Wisuda/";

    /**
     * Returns just the file name, for example "gladi.jpg", which is appended to urlGambar.
     */
    protected abstract String namaGambar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This class extends the framework Activity, and the feature must be requested before the
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surat);

        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);

        // With no disk cache and the memory cache skipped, the picture is downloaded again each
        // time the screen opens, so a changed file on the server shows at once.
        Glide.with(this).load(urlGambar + namaGambar())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(photoView);
    }
}
