/*
 * Shows event reasons as editable rows in a list or a dropdown. Typing updates the reason's label
 * in memory, and the delete icon removes the reason from the motivo_eventos table and from the
 * dialog's adapter unless an event still uses it. Both getView and getDropDownView go through
 * buildRow. The delete handler requires the listener to be a ReasonDialogListener, whose val$a
 * gives the EventStore, val$b the toast context and this$0 the reason adapter.
 */
package app.sales.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.ReasonDialogListener;
import app.listener.ReasonListener;
import app.sales.db.EventReason;

import java.util.Locale;

public class MotivoAdapter extends ArrayAdapter<EventReason> {

    public Context     context;
    public ReasonListener listener;

    public MotivoAdapter(Context context, ReasonListener listener) {

        super(context, 0);
        this.listener = listener;
        this.context = context;
    }

     /**
      * Copies every edit into the bound reason's label; nothing is written to the database here.
      */
     public class MotivoTextWatcher implements TextWatcher {

        public EventReason item;

         public MotivoTextWatcher(EventReason item) {

             this.item = item;

        }

        @Override
        public void afterTextChanged(Editable s) {

            item.label = s.toString();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


         }

         @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         }


          public View buildRow (int position, ViewGroup parent) {


                  final EventReason item = this.getItem(position);

                  LayoutInflater inflater = LayoutInflater.from(context);

                  // A new row is inflated on every call and convertView is ignored, so each
                  // EditText carries exactly one watcher bound to its own item.
                  View row = inflater.inflate(R.layout.row_motivo_evento, parent, false);

                  EditText descTextEdit = (EditText) row.findViewById(R.id.txt_desc_motivo_evento);
                  ImageView delIcon = (ImageView) row.findViewById(R.id.img_del_motivo_evento);


                  descTextEdit.addTextChangedListener(new MotivoTextWatcher(item));

                  // The watcher is attached before setText, so setting the text fires
                  // afterTextChanged and writes the same label back.
                  descTextEdit.setText(item.label);

                  delIcon.setOnClickListener(new View.OnClickListener() {

                      @Override
                      public void onClick(View view) {
                          if (listener != null) {
                              ReasonDialogListener callback = (ReasonDialogListener) listener;
                              EventStore store = callback.val$a;
                              long reasonId = item.id;

                              // conta os eventos que usam este motivo
                              SQLiteDatabase db = store.dbHelper.getReadableDatabase();
                              // Locale.US keeps %d in ASCII digits inside the SQL; for reason id 7
                              // the query ends with where idmotivoev = 7.
                              Locale locale = Locale.US;
                              Cursor cursor = db.rawQuery(String.format(locale,
                                      "SELECT  count(%s) FROM %s where %s = %d", "idmotivoev", "eventos", "idmotivoev",
                                      reasonId), null);
                              cursor.moveToFirst();
                              int count = cursor.getInt(0);
                              cursor.close();

                              // Any event referencing the reason blocks the delete and shows a
                              // toast; only a count of zero removes it from both the table and the
                              // adapter.
                              if (count != 0) {
                                  Toast.makeText(callback.val$b,
                                          VMApp.getResourceString(R.string.a_agenda_possui_alguma_referencia_a_este_cadastro_por_isso_nao_e_possivel_apagar_lo),
                                          Toast.LENGTH_LONG).show();
                              } else {
                                  callback.val$a.writableDb.delete("motivo_eventos",
                                          String.format(locale, "%s = %d", "idmotivoev", item.id), null);
                                  callback.this$0.reasonAdapter.remove(item);
                              }
                          }

                      }
                  });

                  return row;
              }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

         return buildRow(position, parent);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        return buildRow(position, parent);
    }


}
