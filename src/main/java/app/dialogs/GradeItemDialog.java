/*
 * Edits one grade: its name and a list of item descriptions shown through GradeItemAdapter. Stored
 * items load when the dialog is built, the add button appends blank rows, and deleting a row
 * removes it from grades_itens at once. Saving writes the grade, then inserts or updates every
 * non-blank item. It stores a comma-joined summary of their descriptions on the grade and saves
 * the grade again. Finally it notifies the callback and closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.listener.CategoryActions;
import app.listener.SaveCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;
import app.sales.db.GradeItem;
import app.sales.ui.GradeItemAdapter;
import app.util.AppUtils;
import app.util.FileConstants;

import java.util.ArrayList;
import java.util.List;

public class GradeItemDialog {

    public final Dialog dialogGradeItem;
    public ListView lv;
    public EditText edtGradeName;
    public ImageView buttonAdd, btnSave;
    public GradeItemAdapter adapter;
    public final Activity activityItem;

    public GradeItemDialog(final Activity activity, final Grade grade, final SaveCallback callback) {
        activityItem = activity;
        dialogGradeItem = new Dialog(activity);
        dialogGradeItem.setContentView(R.layout.activity_dialog_grade_item_cadastro);
        lv = (ListView) dialogGradeItem.findViewById(R.id.lvGradeItemCad);
        edtGradeName = (EditText) dialogGradeItem.findViewById(R.id.txt_grade_ds_grade);
        edtGradeName.setText( grade.gradeName);
        buttonAdd = (ImageView) dialogGradeItem.findViewById(R.id.img_menu_add);
        // These click handlers read the adapter field only when clicked, so it can be assigned
        // further down in the constructor.
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New rows carry id 0, which the save loop treats as not yet stored.
                adapter.add( new GradeItem(0, grade.gradeId, FileConstants.EMPTY));
            }
        });
        final DatabaseHelper db = DatabaseHelper.getInstance(activity);
        btnSave = (ImageView) dialogGradeItem.findViewById(R.id.img_menu_salvar);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grade is saved before the items, so each item takes grade.gradeId as it
                // stands after this save.
                grade.gradeName = edtGradeName.getText().toString();
                db.save_grade(grade);
                List<String> descriptions = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    GradeItem item = adapter.getItem(i);
                    // Blank rows are skipped: they are neither written nor listed in the summary.
                    // A stored item whose text was cleared keeps its old text in the table.
                    if (item == null || item.description.trim().length() == 0) {
                        continue;
                    }
                    item.gradeId = (int) grade.gradeId;
                    SQLiteDatabase dbase = db.getWritableDatabase();
                    ContentValues row = new ContentValues();
                    row.put("idgrade", item.gradeId);
                    row.put("idgradeitem", item.id);
                    row.put("ds_item", item.description);
                    // Id 0 marks a row that was never saved. It gets the next grades_itens
                    // sequence value, which replaces the 0 put into the row above.
                    if (item.id == 0) {
                        item.id = db.nextSequence("grades_itens", true);
                        row.put("idgradeitem", item.id);
                        dbase.insert("grades_itens", null, row);
                    } else {
                        // Existing rows are updated by idgradeitem, and their grade id is
                        // rewritten too.
                        dbase.update("grades_itens", row, "idgradeitem=?", new String[]{String.valueOf(item.id)});
                    }
                    descriptions.add(item.description);
                }
                // For items P, M and G this gives "P, M, G", cut to at most 255 characters.
                grade.itemsInfo = AppUtils.truncate(TextUtils.join(", ", descriptions), 255);
                // An empty name becomes the grade string followed by the id, so the second save
                // stores a name.
                if (grade.gradeName.trim().length() == 0)
                    grade.gradeName = activity.getString(R.string.grade) + grade.gradeId;
                // The second save stores the summary and any fallback name.
                db.save_grade(grade);
                if (callback != null)
                    callback.onSaved();
                dialogGradeItem.dismiss();
            }
        });
        adapter = new GradeItemAdapter(activity, new CategoryActions() {
            @Override
            public void onEdit(Object o) {

            }

            @Override
            public void onDelete(Object o) {
                GradeItem item = (GradeItem) o;
                if (item == null) {
                    return;
                }
                // The row leaves the table right away, without waiting for Save, so closing the
                // dialog afterwards does not bring it back.
                db.getWritableDatabase().delete("grades_itens", "idgradeitem = ?", new String[]{String.valueOf(item.id)});
                adapter.remove(item);
            }
        });
        adapter.addAll(DatabaseHelper.getInstance(activity).listGradeItens(grade.gradeId));
        // A new grade, with id 0, starts with five blank rows to type into.
        if (grade.gradeId == 0) {
            for (int i = 0; i < 5; i++)
                adapter.add(new GradeItem( 0, 0, ""));
        }
        lv.setAdapter(adapter);
    }

}
