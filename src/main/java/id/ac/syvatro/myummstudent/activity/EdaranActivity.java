/*
 * Reuses GambarWisudaActivity, with namaGambar() overridden to return edaran.jpg instead.
 */
package id.ac.syvatro.myummstudent.activity;

public class EdaranActivity extends GambarWisudaActivity {
    @Override
    protected String namaGambar() {
        return "edaran.jpg";
    }
}
