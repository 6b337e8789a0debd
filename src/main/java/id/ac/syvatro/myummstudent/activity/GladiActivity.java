/*
 * Names gladi.jpg as the picture GambarWisudaActivity loads and shows.
 */
package id.ac.syvatro.myummstudent.activity;

public class GladiActivity extends GambarWisudaActivity {
    @Override
    protected String namaGambar() {
        return "gladi.jpg";
    }
}
