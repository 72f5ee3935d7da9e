/*
 * Reacts to the result of a notification update on the activity: 0 reloads its list, 2 shows a
 * connection-problem toast, and any other code shows a generic update-error toast.
 */
package app.ui2;

import android.widget.Toast;

import com.lannotro.vendas.NotifActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.NotificationTask;

public class NotifUpdateTask extends NotificationTask {

    public final NotifActivity activity;

    public NotifUpdateTask(NotifActivity activity, String filter) {
        super(filter);
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Integer result) {

        // result is an Integer compared with int literals, so it is unboxed and a null result
        // would throw NullPointerException.
        if (result == 2) {

            Toast.makeText(
                    activity,
                    activity.getString(R.string.problemas_na_conexao_de_internet),
                    Toast.LENGTH_LONG
            ).show();

        } else if (result == 0) {

            activity.refreshList();

        } else {

            Toast.makeText(
                    activity,
                    VMApp.resString(R.string.erro_ao_atualizar_a_notificacao),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

}
