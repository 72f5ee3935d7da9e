/*
 * Builds a dialog for reordering a list of Rota items in place. Tapping a row selects it, and the
 * up and down arrows swap the selected item with its neighbour. The swaps write straight into the
 * list passed in, so the caller's list already holds the new order before OK is pressed, and
 * Cancel does not undo it. The adapter's selectedPosition is the only selection state, and the row
 * listener and both arrow listeners share it. OK only calls callback.onSort, and the caller
 * creates and shows the dialog from the exposed builder.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui2.RouteSortAdapter;
import app.sales.db.Rota;
import app.listener.SortCallback;
import app.ui.AppHelpers;
import com.lannotro.vendas.global.R;

import java.util.List;

public class ListOrderDialog2 {

    // Dialog para ordenação geral
    public final AlertDialog.Builder builder;

    /**
     * list must be mutable, because the arrows call set on it. For example, an Arrays.asList list
     * works, but an immutable List.of list would throw on the first move.
     */
    public ListOrderDialog2(Activity activity, final List<Rota> list, final SortCallback callback) {

        builder = new AlertDialog.Builder(activity);

        View view = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, builder);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (callback != null) {

                    callback.onSort();
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        final ListView listView = (ListView) view.findViewById(R.id.lvListDialog);
        final RouteSortAdapter adapter = new RouteSortAdapter(activity, list);

        // The first row starts selected whenever the list has items; an empty list leaves
        // selectedPosition at the adapter's own initial value.
        if (list.size() > 0) {

            adapter.selectedPosition = 0;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Marca a linha clicada como selecionada
                adapter.selectedPosition = position;
                // Atualiza a vista para que a seleção vise imediata
                listView.invalidateViews();
            }
        });

        listView.setAdapter(adapter);

        ImageView up = (ImageView) view.findViewById(R.id.btn_up);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first row cannot move up. For example, with A,B,C and B selected (position
                // 1), A and B trade places to give B,A,C, and the selection moves to 0 so it stays
                // on B.
                if (adapter.selectedPosition > 0) {

                    Rota previousR = list.get(adapter.selectedPosition - 1);
                    Rota selectedR = list.get(adapter.selectedPosition);

                    // Efetiva a troca na lista passada por referência
                    list.set(adapter.selectedPosition - 1, selectedR);
                    list.set(adapter.selectedPosition, previousR);
                    // Atualiza a posição selecionada (efeito visual)
                    adapter.selectedPosition -= 1;
                    // Renderiza
                    listView.invalidateViews();
                }
            }
        });

        ImageView down = (ImageView) view.findViewById(R.id.btn_down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bound uses the adapter's count while the swap indexes list, so both must
                // hold the same items. For example, with A,B,C and A selected, the result is B,A,C
                // with the selection at 1; on the last row the arrow does nothing.
                if (adapter.selectedPosition < adapter.getCount() - 1) {

                    Rota selectedR = list.get(adapter.selectedPosition);
                    Rota followingR = list.get(adapter.selectedPosition + 1);

                    // Efetiva a troca na lista passada por referência
                    list.set(adapter.selectedPosition, followingR);
                    list.set(adapter.selectedPosition + 1, selectedR);
                    // Atualiza a posição selecionada (efeito visual)
                    adapter.selectedPosition += 1;
                    // Renderiza
                    listView.invalidateViews();
                }
            }
        });
    }
}
