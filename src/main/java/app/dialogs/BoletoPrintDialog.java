/*
 * Builds a single-choice dialog over a list of bill titles whose three items open a generated
 * boleto PDF, share that PDF with the title numbers as text, or copy the titles' extraG values to
 * the clipboard. Both PDF actions build the file with BoletoIssueTask.createBoletoFile and address
 * it to the email of the company loaded in the constructor. The chosen index is saved under the
 * "#MRU_PRINT_BOLETO" preference and preselected the next time the dialog is built. The caller
 * shows the dialog from builder, and choiceListener performs the action and dismisses in one step.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoletoPrintDialog {

    public final Activity activity;
    public Company2 company;
    public List<BillTitle> titles;
    public AlertDialog.Builder builder;
    public DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener () {

        @Override
        public void onClick (DialogInterface dialog, int which) {

            // Saved before the switch and for any index, so the next constructor call preselects
            // this choice even if the action below throws.
            AppUtils.putStringPref ("#MRU_PRINT_BOLETO", String.valueOf (which));

            switch (which) {
                case 0:  {
                    File file = BoletoIssueTask.createBoletoFile (titles);
                    AppUtils.openPdfIntent (activity, file, FileConstants.EMPTY,
                                            FileConstants.EMPTY, new String[] {company.email});
                }
                break;

                case 1:  {
                    File file = BoletoIssueTask.createBoletoFile (titles);

                    ArrayList<String> items = new ArrayList<String> ();

                    for (BillTitle p : titles) {
                        items.add (p.number);
                    }

                    // Numbers are joined with " ,", so titles numbered 101 and 102 give the text
                    // "101 ,102".
                    String text = TextUtils.join (" ,", items);
                    AppUtils.sharePdfWithOptions (activity, file, text,
                                                  new String[] {company.email}, FileConstants.EMPTY);
                }
                break;

                case 2:
                    ArrayList<String> aList = new ArrayList<String> ();

                    for (BillTitle p : titles) {
                        aList.add (p.extraG);
                    }

                    String linkText = TextUtils.join (" ,", aList);
                    Context theContext = VMApp.instance.getApplicationContext ();
                    ClipboardManager clipboard =
                        (ClipboardManager) theContext.getSystemService (Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText (VMApp.resString (R.string.link_do_boleto), linkText);

                    // With no clipboard service nothing is copied and no toast appears, but the
                    // dialog is still dismissed below.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip (clip);
                        Toast.makeText (VMApp.instance.getApplicationContext (),
                                        VMApp.resString (R.string.copiado_para_a_area_de_transferencia), Toast.LENGTH_SHORT).show ();
                    }

                    break;

                default:
                    break;
            }

            dialog.dismiss ();
        }


    };

    public BoletoPrintDialog (Activity ctx, List<BillTitle> titles) {
        this.activity = ctx;
        this.titles = titles;

        // With no titles only a toast is shown. The builder and company stay null, so callers must
        // check the builder before using it.
        if (titles.size () == 0) {
            AppHelpers.toastString (ctx, R.string.sem_titulos_para_gerar_boletos, ctx, Toast.LENGTH_LONG);
            return;
        }

        // The company comes from the first title's company, and its email is the recipient for all
        // titles.
        this.company = Company2.loadOrNew (titles.get (0).companyId);
        builder = new AlertDialog.Builder (ctx);

        // Defaults to "1", the share item, when nothing is stored; the listener writes
        // String.valueOf(which), so the stored value parses back to the last chosen index.
        String defaultOp = AppUtils.getAppPrefWithDefault ("#MRU_PRINT_BOLETO", String.valueOf (1));
        int index = Integer.parseInt (defaultOp);

        // Item order must match the switch cases in choiceListener: 0 view, 1 share, 2 copy.
        String[] items = new String[] {
            ctx.getString (R.string.visualiar_pdf),
            ctx.getString (R.string.compartilhar),
            ctx.getString (R.string.copiar_links)
        };

        // No buttons are added; a tap on an item runs choiceListener at once, which performs the
        // action and dismisses.
        builder.setSingleChoiceItems (items, index, choiceListener);
    }
}
