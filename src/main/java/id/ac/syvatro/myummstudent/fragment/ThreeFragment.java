/*
 * Shows profile fields read from mirai.txt in the app's private files directory, one field per
 * line, and offers a logout button and a link to RiwayatActivity. onCreateView reads every line
 * into a list, returns the bare layout when there are fewer than 21 lines, and otherwise copies
 * fixed indices into the text views. The value at index 0 also builds the photo URL that Glide
 * loads, and index 20 decides whether logout is shown. Logout deletes the same file that
 * TwoFragment reads, so a later read by either fragment finds no data.
 */
package id.ac.syvatro.myummstudent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.ac.syvatro.myummstudent.R;
import id.ac.syvatro.myummstudent.activity.LoginActivity;
import id.ac.syvatro.myummstudent.activity.RiwayatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class ThreeFragment extends Fragment {

    List<String> lines = new ArrayList<>();
    /**
     * Base of the photo URL. onCreateView appends the first four characters of the NIM, a slash,
     * the full NIM and ".JPG".
     */
    private static final String urlPhoto = "https://krs.university.example/Poto/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_three, container, false);
        TextView textNim = (TextView) rootView.findViewById(R.id.textNim);
        TextView textNama = (TextView) rootView.findViewById(R.id.textNama);
        TextView textNama1 = (TextView) rootView.findViewById(R.id.textNama1);
        TextView textJk = (TextView) rootView.findViewById(R.id.textJk);
        TextView textTempatLahir = (TextView) rootView.findViewById(R.id.textTempatLahir);
        TextView textTanggalLahir = (TextView) rootView.findViewById(R.id.textTanggalLahir);
        TextView textWargaNegara = (TextView) rootView.findViewById(R.id.textWargaNegara);
        TextView textAgama = (TextView) rootView.findViewById(R.id.textAgama);
        TextView textTelp = (TextView) rootView.findViewById(R.id.textTelp);
        TextView textEmail = (TextView) rootView.findViewById(R.id.textEmail);
        TextView textEmailAlt = (TextView) rootView.findViewById(R.id.textEmailAlt);
        TextView textBlog = (TextView) rootView.findViewById(R.id.textBlog);
        TextView textAlamatA = (TextView) rootView.findViewById(R.id.textAlamatA);
        TextView textAlamatS = (TextView) rootView.findViewById(R.id.textAlamatS);
        TextView textTahunMasuk = (TextView) rootView.findViewById(R.id.textTahunMasuk);
        TextView textJalur = (TextView) rootView.findViewById(R.id.textJalur);
        TextView textProdi = (TextView) rootView.findViewById(R.id.textProdi);
        TextView textFakultas = (TextView) rootView.findViewById(R.id.textFakultas);
        TextView textJejang = (TextView) rootView.findViewById(R.id.textJejang);
        TextView textStatusAkademik = (TextView) rootView.findViewById(R.id.textStatusAkademik);
        ImageView profilpic = (ImageView) rootView.findViewById(R.id.profilpic);
        Button btn = (Button) rootView.findViewById(R.id.buttonLogout);
        Button riwayatButton = (Button) rootView.findViewById(R.id.riwayatButton);



        // getActivity() must be non-null at this point. The logout handler and TwoFragment use the
        // same file name.
        File file = new File(getActivity().getFilesDir(), "mirai.txt");

        List<String> lines = new ArrayList<String>();

        // If the file cannot be read, the exception is only printed and lines stays short. A file
        // of fewer than 21 lines leaves the profile empty.
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lines.size() < 21) {
            return rootView;
        }
        // Index 1 fills two views and index 3 is never shown. Index 20 is read below as a status
        // flag rather than displayed.
        textNim.setText(lines.get(0).toString());
        textNama.setText(lines.get(1).toString());
        textNama1.setText(lines.get(1).toString());
        textJk.setText(lines.get(2).toString());
        textTempatLahir.setText(lines.get(4).toString());
        textTanggalLahir.setText(lines.get(5).toString());
        textWargaNegara.setText(lines.get(6).toString());
        textAgama.setText(lines.get(7).toString());
        textTelp.setText(lines.get(8).toString());
        textEmail.setText(lines.get(9).toString());
        textEmailAlt.setText(lines.get(10).toString());
        textBlog.setText(lines.get(11).toString());
        textAlamatA.setText(lines.get(12).toString());
        textAlamatS.setText(lines.get(13).toString());
        textTahunMasuk.setText(lines.get(14).toString());
        textJalur.setText(lines.get(15).toString());
        textProdi.setText(lines.get(16).toString());
        textFakultas.setText(lines.get(17).toString());
        textJejang.setText(lines.get(18).toString());
        textStatusAkademik.setText(lines.get(19).toString());
        String status = lines.get(20).toString();

        // Reads back the NIM just set from index 0, so that line needs at least four characters.
        // For NIM 201910370311001 the URL is the base plus "2019/201910370311001.JPG".
        String url = urlPhoto + textNim.getText().charAt(0) + textNim.getText().charAt(1) + textNim.getText().charAt(2) + textNim.getText().charAt(3) +
                "/" + textNim.getText().toString() + ".JPG";


        System.out.println(url);
        // Glide loads the image asynchronously into profilpic with a cross-fade.
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so later
        // visits to the same URL can come from the cache.
        Glide.with(this)
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profilpic);


        // Both listeners are attached only when the file had 21 or more lines. After the early
        // return above, the buttons do nothing.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(getActivity().getFilesDir(), "mirai.txt");
                // With the file gone, the next onCreateView here or in TwoFragment reads nothing,
                // and both screens fall back to their empty or default content.
                file.delete();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Finishing the host activity removes it from the back stack, so Back from
                // LoginActivity does not return to this profile.
                getActivity().finish();
                startActivity(intent);
            }
        });

        riwayatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RiwayatActivity.class);
                startActivity(intent);
            }
        });

        // Only the exact string "1" hides logout. Any other value, including " 1" with a space,
        // leaves the button visible.
        if (status.equals("1")) {
            btn.setVisibility(View.GONE);
        }

        return rootView;

    }


}
