package app.ui2;

import android.content.DialogInterface;

import com.lannotro.vendas.ConfigProcessosActivity;

/**
 * Sets the task's cancelled flag whichever button was pressed, so attach it only to the cancel
 * button.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener
{
    public final ConfigProcessosActivity.ExcluirSemMovimentoTask holder;

    /**
     * The activity argument is not kept.
     */
    public ConfirmClickListener(ConfigProcessosActivity configProcessosActivity, ConfigProcessosActivity.ExcluirSemMovimentoTask excluirSemMovimentoTask)
    {
        holder = excluirSemMovimentoTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        holder.cancelled = true;
    }
}
