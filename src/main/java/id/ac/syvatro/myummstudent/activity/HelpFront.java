/*
 * Shows a static help screen: onCreate sets the layout and a toolbar with an up arrow, puts a
 * fixed title in the title view, and loads two bundled drawables into zoomable PhotoView widgets.
 */
package id.ac.syvatro.myummstudent.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;

import id.ac.syvatro.myummstudent.R;

public class HelpFront extends AppCompatActivity {
    PhotoView photoView,photoView1,photoView2,photoView3,photoView4,photoView5;
    String urlPhotoNew;
    Button button1;
    private Toolbar toolbar;
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_help);

        //set toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView1 = (PhotoView) findViewById(R.id.photo_view1);

        TextView tv1 = (TextView) findViewById(R.id.title);
        tv1.setText("Petunjuk Penggunaan");

        // Both images come from app resources, so this screen needs no network or session data.
        photoView.setImageDrawable(getResources().getDrawable(R.drawable.panduanit4student5));
        photoView1.setImageDrawable(getResources().getDrawable(R.drawable.panduanit4student6));

    }
}
