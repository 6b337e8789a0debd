/*
 * Start screen with three buttons, each opening a different login activity.
 */
package id.ac.syvatro.myummstudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import id.ac.syvatro.myummstudent.R;

/**
 * None of the button handlers calls finish, so this screen stays on the back stack and pressing
 * Back from a login screen returns here.
 */
public class ActivityPilihLogin extends AppCompatActivity {

    private Button btnMahasiswa, btnOrtu, btnDospem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_login);

        btnMahasiswa = (Button) findViewById(R.id.buttonMahasiswa);
        btnOrtu = (Button) findViewById(R.id.buttonOrangTua);
        btnDospem = (Button) findViewById(R.id.buttonDosenWali);

        // Each click starts a new login activity instance, so repeated taps can stack several
        // copies.
        btnMahasiswa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityPilihLogin.this, LoginActivity.class);
                startActivity(i);
            }
        });

        btnOrtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityPilihLogin.this, OrtuLoginActivity.class);
                startActivity(i);
            }
        });

        btnDospem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityPilihLogin.this, DosenWaliLoginActivity.class);
                startActivity(i);
            }
        });
    }
}
