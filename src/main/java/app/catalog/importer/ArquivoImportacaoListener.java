/*
 * Dialog click handler that passes the captured file and overwrite flag on to the activity's
 * handleSelectedFile; the button index is ignored, so every button it is attached to does the same
 * thing.
 */
package app.catalog.importer;

import android.content.DialogInterface;

import com.lannotro.vendas.importar.ImportarCadastrosActivity;

import java.io.File;

public class ArquivoImportacaoListener
implements DialogInterface.OnClickListener {
    public final ImportarCadastrosActivity activity;
    public final File arquivo;
    public final boolean sobrescrever;

    public ArquivoImportacaoListener(ImportarCadastrosActivity importarCadastrosActivity, File file, boolean sobrescrever) {
        this.activity = importarCadastrosActivity;
        this.arquivo = file;
        this.sobrescrever = sobrescrever;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.handleSelectedFile(this.arquivo, this.sobrescrever);
    }
}
