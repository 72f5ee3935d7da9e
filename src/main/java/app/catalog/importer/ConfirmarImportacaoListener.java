package app.catalog.importer;

import android.content.DialogInterface;

import com.lannotro.vendas.importar.ImportarCadastrosActivity;

import java.util.List;

public class ConfirmarImportacaoListener
implements DialogInterface.OnClickListener {
    public final ImportarCadastrosActivity activity;
    public final List cadastros;

    public ConfirmarImportacaoListener(ImportarCadastrosActivity importarCadastrosActivity, List list) {
        this.activity = importarCadastrosActivity;
        this.cadastros = list;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The button index is ignored. Every click starts a fresh task over the list captured when
        // the dialog was built.
        // The task is an inner class of the activity, so it must be created through that activity
        // instance.
        this.activity.new ImageImportTask(this.activity, this.cadastros).execute();
    }
}
