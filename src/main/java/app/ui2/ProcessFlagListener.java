package app.ui2;

import android.content.DialogInterface;

import com.lannotro.vendas.ConfigProcessosActivity;
import com.lannotro.vendas.ConfigProcessosActivity.SaldoParcelasTask;

/**
 * Dialog button that sets cancelled on the given task. The activity argument is not kept.
 */
public class ProcessFlagListener implements DialogInterface.OnClickListener {

    public final SaldoParcelasTask flag;

    public ProcessFlagListener(ConfigProcessosActivity activity, SaldoParcelasTask flag) {
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.flag.cancelled = true;
    }
}
