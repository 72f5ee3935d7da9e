/*
 * Copies the text of a long-pressed list row to the system clipboard and confirms the copy with a
 * short toast.
 */
package app.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public final class ItemLongClickCopier implements AdapterView.OnItemLongClickListener {

        public final ArrayAdapter adapter;

        public ItemLongClickCopier(ArrayAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter must hold Strings. The item at the pressed position is cast directly, so
            // any other type throws ClassCastException.
            String item = ((String) adapter.getItem(position));
            ClipboardManager clipboard = (ClipboardManager) VMApp.instance.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(VMApp.getResString(R.string.compartilhar), item);
            // If the clipboard service is unavailable, nothing is copied and no toast is shown.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(VMApp.instance.getApplicationContext(), VMApp.getResString(R.string.copiado_para_a_area_de_transferencia), Toast.LENGTH_SHORT).show();
            }
            // Returning false leaves the long click unconsumed.
            return false;
        }
    }
