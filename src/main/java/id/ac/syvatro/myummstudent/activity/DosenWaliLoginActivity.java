package id.ac.syvatro.myummstudent.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import id.ac.syvatro.myummstudent.R;

/**
 * Academic advisor login. It reuses OrtuLoginActivity's layout and tasks: its three inputs take
 * the advisee's NIM, the advisor's NIDN and the advisor's PIC, and the login URL becomes
 * url + nim + "/" + nidn + "/" + pic. On kode 000 the NIM's biodata goes into mirai.txt and
 * CustomViewIconTextTabsActivity opens, as for a parent.
 */
public class DosenWaliLoginActivity extends OrtuLoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url="https://api.example/api/dosen-wali/login/API_KEY/";
        ((TextView) findViewById(R.id.loginTitle)).setText("Login Dosen Wali");
        ((EditText) findViewById(R.id.nimInput)).setHint("NIM");
        ((EditText) findViewById(R.id.tglInput)).setHint("NIDN");
        EditText textPic = (EditText) findViewById(R.id.namaIbuInput);
        textPic.setHint("PIC");
        // The PIC is hidden like the student login's PIC field.
        textPic.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
