/*
 * Maps event icon codes to drawable resources through two parallel arrays that pair by index.
 * iconCodeList holds the codes as a static list so indexOf can find a code's position, and it is
 * built lazily by loadIconCodes. The adapter fills itself with every code and draws each one as
 * its icon, both closed and in the dropdown. getIconResource gives callers the same mapping
 * without an adapter.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

public class EventIconAdapter extends ArrayAdapter<Integer> {

    /**
     * Must stay in the same order and length as iconResIds, since a code's index selects its
     * drawable; both hold 49 entries.
     */
    public static int[] iconCodes = {
            10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140,
            150, 160, 170, 180, 190, 200, 210, 220, 230, 240, 250,
            260, 270, 280, 290, 300, 310, 320, 330, 340, 350, 360,
            370, 380, 390, 400, 410, 420, 430, 440, 450, 460, 470,
            480, 490
    };

    public static int[] iconResIds = {
            R.drawable.ev10, R.drawable.ev20, R.drawable.ev30, R.drawable.ev40, R.drawable.ev50, R.drawable.ev60, R.drawable.ev70,
            R.drawable.ev80, R.drawable.ev90, R.drawable.ev100, R.drawable.ev110, R.drawable.ev120, R.drawable.ev130, R.drawable.ev140,
            R.drawable.ev150, R.drawable.ev160, R.drawable.ev170, R.drawable.ev180, R.drawable.ev190, R.drawable.ev200, R.drawable.ev210,
            R.drawable.ev220, R.drawable.ev230, R.drawable.ev240, R.drawable.ev250, R.drawable.ev260, R.drawable.ev270, R.drawable.ev280,
            R.drawable.ev290, R.drawable.ev300, R.drawable.ev310, R.drawable.ev320, R.drawable.ev330, R.drawable.ev340, R.drawable.ev350,
            R.drawable.ev360, R.drawable.ev370, R.drawable.ev380, R.drawable.ev390, R.drawable.ev400, R.drawable.ev410, R.drawable.ev420,
            R.drawable.ev430, R.drawable.ev440, R.drawable.ev450, R.drawable.ev460, R.drawable.ev470, R.drawable.ev480, R.drawable.ev490
    };

    /**
     * Null until loadIconCodes first runs.
     */
    public static List<Integer> iconCodeList;

    /**
     * For code 30, indexOf gives 2 and returns ev30. Code 0 returns 0 at once, and an unknown code
     * such as 35 gives index -1, whose out-of-range access is caught, so 0 is returned.
     */
    public static int getIconResource(int icon) {

        if (icon == 0) return 0;

        loadIconCodes();

        int res;

        try {
            res = iconResIds[iconCodeList.indexOf(icon)];
        } catch (Exception e) {
            res = 0;
        }

        return res;

    }

    public static void loadIconCodes() {

        // The list is built only once; later calls reuse it.
        if (iconCodeList == null) {

            iconCodeList = new ArrayList<Integer>();

            for (int item : iconCodes)
                iconCodeList.add(item);
        }
    }

    public Context context;

    public EventIconAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.context = context;

        loadIconCodes();

        // The adapter items are all the icon codes, in array order.
        addAll(iconCodeList);
    }

    public View getRowView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused, and a new one is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_icon_evento, parent, false);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_icon_evento);

        // Items come from iconCodeList, so indexOf finds each of them; a code of 0 leaves the
        // image as it was.
        if (getItem(position) != 0) {
            imgIcon.setImageResource(iconResIds[iconCodeList.indexOf(getItem(position))]);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }
}
