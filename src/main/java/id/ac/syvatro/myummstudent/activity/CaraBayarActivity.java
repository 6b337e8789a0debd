/*
 * Reads the bank name from the launching intent, puts it uppercased in the toolbar title and fills
 * the text view with that bank's string resource. The toolbar's up arrow acts as back.
 */
package id.ac.syvatro.myummstudent.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import id.ac.syvatro.myummstudent.R;

/**
 * The steps to pay at the bank named by the "namaBank" extra (bca, bni, mandiri or jatim).
 */
public class CaraBayarActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before super.onCreate and setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cara_bayar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must supply this extra; it is used below with no null check.
        String namaBank = getIntent().getStringExtra("namaBank");
        // For "bca" the title reads "Cara Bayar BCA".
        getSupportActionBar().setTitle("Cara Bayar " + namaBank.toUpperCase());

        TextView tvCaraBayar = (TextView) findViewById(R.id.caraBayar);
        // The comparisons are case-sensitive, so "BCA" or an unlisted bank matches no branch and
        // the view keeps its layout text.
        if (namaBank.equals("bca")) {
            tvCaraBayar.setText(R.string.cara_bayar_bca);
        } else if (namaBank.equals("bni")) {
            tvCaraBayar.setText(R.string.cara_bayar_bni);
        } else if (namaBank.equals("mandiri")) {
            tvCaraBayar.setText(R.string.cara_bayar_mandiri);
        } else if (namaBank.equals("jatim")) {
            tvCaraBayar.setText(R.string.cara_bayar_jatim);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
