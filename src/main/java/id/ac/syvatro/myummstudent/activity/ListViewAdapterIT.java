package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.text.Html;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ActivityHelpIT's services: First (title) and Second (description) are HTML; Third is the name of
 * a drawable, shown as the row's icon.
 */
public class ListViewAdapterIT extends SimpleAdapter {

    private Activity activity;

    public ListViewAdapterIT(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list, R.layout.row_it,
                new String[]{"First", "Second", "Third"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowIcon});
        this.activity = activity;
    }

    @Override
    public void setViewText(TextView v, String text) {
        v.setText(Html.fromHtml(text));
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        v.setImageResource(activity.getResources().getIdentifier(value, "drawable", activity.getPackageName()));
    }
}
