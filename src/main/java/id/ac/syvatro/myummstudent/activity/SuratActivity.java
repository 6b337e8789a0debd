/*
 * Shows two remote images in full-screen, zoomable PhotoViews without a title bar. Both loads skip
 * Glide's disk and memory caches, so every visit fetches the images again.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import id.ac.syvatro.myummstudent.R;

public class SuratActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surat);

        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        PhotoView photoView1 = (PhotoView) findViewById(R.id.photo_view1);
        PhotoView photoView2 = (PhotoView) findViewById(R.id.photo_view2);

        // With both caches off, a changed image at the same URL shows on the next visit.
        Glide.with(this).load("http://news.campus.example/files/image/Wisuda/gladi.jpg")
                .diskCacheStrategy( DiskCacheStrategy. NONE )
                .skipMemoryCache( true )
                .into(photoView1);
        Glide.with(this).load("http://news.campus.example/files/image/Wisuda/panduan.jpg")
                .diskCacheStrategy( DiskCacheStrategy. NONE )
                .skipMemoryCache( true )
                .into(photoView2);
    }
}
