package id.ac.syvatro.myummstudent.activity;

/**
 * One row of BayarActivity's item list: the text shown (item and its debt on two lines) and
 * whether the row is checked. BayarActivity flips checked directly.
 */
public class DataModel {

    public String name;
    public boolean checked;

    public DataModel(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }
}
