/*
 * Names alur.jpg as the picture GambarWisudaActivity loads and shows.
 */
package id.ac.syvatro.myummstudent.activity;

public class AlurActivity extends GambarWisudaActivity {
    @Override
    protected String namaGambar() {
        return "alur.jpg";
    }
}
