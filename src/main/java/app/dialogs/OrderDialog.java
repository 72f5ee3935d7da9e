/*
 * Builds a dialog for reordering and indenting a list of categories, changing the list in place.
 * The list and a SortAdapter share one selected position. Tapping a row selects it, up and down
 * swap the selected category with its neighbour and move the selection along, and left and right
 * change its level. Holding up or down repeats the move through the repeat touch listeners. OK
 * writes each final index, plus an offset, into groupOrder and then calls the callback. Cancel
 * adds nothing, but swaps and level changes already made stay in the list.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.ui2.SortAdapter;
import app.sales.db.BudgetCategory;
import app.listener.SortCallback;

import java.util.List;

public class OrderDialog {
    /**
     * The dialog is configured here but not shown by this class; callers reach it through this
     * builder.
     */
    public final AlertDialog.Builder dialogBuilder;

    public OrderDialog(Activity activity, List<BudgetCategory> categories, final SortCallback callback) {
        dialogBuilder = new AlertDialog.Builder(activity);

        View v = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_catfinan_ordenacao_dialog, null, dialogBuilder);

        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dds, int whichButton) {
                // order values are offset by 1000 when the first category is not income
                int adjustedPos = (categories.size() > 0 && !categories.get(0).isIncome()) ? 1000 : 0;
                // Example: three categories whose first is not income get groupOrder 1000, 1001
                // and 1002; if the first is income they get 0, 1 and 2.
                for (int i = 0; i < categories.size(); i++) {
                    categories.get(i).groupOrder = adjustedPos + i;
                }
                if (callback != null) {
                    callback.onSort();
                }
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);

        final ListView lvCategories = (ListView) v.findViewById(R.id.lvListDialog);
        final SortAdapter catAdapter = new SortAdapter(activity, categories);
        if (categories.size() > 0) {
            // The selection starts on the first row so the arrow buttons act on a row at once.
            catAdapter.selectedPosition = 0;
        }
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                catAdapter.selectedPosition = position;
                lvCategories.invalidateViews();
            }
        });
        lvCategories.setAdapter(catAdapter);

        View.OnClickListener up = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 0 cannot move up. Example with selection 2: the items at 1 and 2 swap and
                // the selection becomes 1, so the highlight follows the moved category.
                if (catAdapter.selectedPosition > 0) {
                    BudgetCategory c1 = categories.get(catAdapter.selectedPosition - 1);
                    BudgetCategory c2 = categories.get(catAdapter.selectedPosition);
                    categories.set(catAdapter.selectedPosition - 1, c2);
                    categories.set(catAdapter.selectedPosition, c1);
                    catAdapter.selectedPosition--;
                    // a moved sub-item takes the level below the group header above it
                    if (c2.level > 0 && catAdapter.selectedPosition - 1 >  0) {
                        c1 = categories.get(catAdapter.selectedPosition - 1);
                        // A header row is one whose label starts with #.
                        if (c1.label.startsWith("#")) {
                            c2.level = c1.level + 1;
                        }
                    }
                    lvCategories.invalidateViews();
                }
            }
        };

        ImageView imgUp = (ImageView)v.findViewById(R.id.btn_up);
        imgUp.setOnClickListener(up);
        // The click listener handles single taps, and the touch listener repeats the same move
        // every 150 ms while the button is held; the touch listener returns false, so the click
        // still fires.
        imgUp.setOnTouchListener(new UpRepeatTouchListener(this, up));

        View.OnClickListener down = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last row cannot move down. Example with selection 2 of 5: the items at 2 and
                // 3 swap and the selection becomes 3.
                if (catAdapter.selectedPosition < catAdapter.getCount() - 1) {
                    BudgetCategory c1 = categories.get(catAdapter.selectedPosition);
                    BudgetCategory c2 = categories.get(catAdapter.selectedPosition + 1);
                    categories.set(catAdapter.selectedPosition, c2);
                    categories.set(catAdapter.selectedPosition + 1, c1);
                    catAdapter.selectedPosition++;
                    // a moved sub-item takes the level below the group header after it
                    if (c1.level > 0 && catAdapter.selectedPosition < catAdapter.getCount() - 1) {
                        c2 = categories.get(catAdapter.selectedPosition + 1);
                        if (c2.label.startsWith("#")) {
                            c1.level = c2.level + 1;
                        }
                    }
                    lvCategories.invalidateViews();
                }
            }
        };

        ImageView imgDown = (ImageView) v.findViewById(R.id.btn_down);
        imgDown.setOnClickListener(down);
        // Same pairing as for up, but the move repeats every 200 ms.
        imgDown.setOnTouchListener(new DownRepeatTouchListener(this, down));

        ImageView imgLeft = (ImageView)v.findViewById(R.id.btn_left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button never takes a level below 1; a category at level 0 or 1 stays as it
                // is.
                BudgetCategory c = categories.get(catAdapter.selectedPosition);
                if (c.level <= 1) {
                    return;
                }
                c.level--;
                lvCategories.invalidateViews();
            }
        });

        ImageView imgRight = (ImageView)v.findViewById(R.id.btn_right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Level 0 categories cannot be indented, and this button raises a level to at most
                // 6: a level of 6 or more stays unchanged.
                BudgetCategory c1 = categories.get(catAdapter.selectedPosition);
                if (c1.level == 0) {
                    return;
                }
                if (c1.level > 5) {
                    return;
                }
                c1.level++;
                lvCategories.invalidateViews();
            }
        });
    }
}
