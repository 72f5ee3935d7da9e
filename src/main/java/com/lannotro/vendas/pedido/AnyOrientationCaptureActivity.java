/*
 * Scans product barcodes with the camera and builds a list of stock items that is handed back to
 * the calling screen. onCreate reads the user and price table ids from the intent extras, binds
 * the views and starts continuous decoding once the camera permission is granted. Each read goes
 * to scanListener, which pauses the scanner and looks the code up in the local database. A match
 * is appended to lista, the totals and product panel are refreshed, and a scan launcher is posted
 * one second later. The list can be trimmed, viewed or returned through the menu, and leaving with
 * items asks for confirmation.
 */
package com.lannotro.vendas.pedido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.productsearch.StockItemsAdapter;
import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;
import app.sales.db.ProductSnapshot;
import app.sales.ui.ScanLaunchRunnable;
import app.sales.ui.ScanLaunchTask;
import app.dialogs.Refreshable;
import app.util.AppUtils;
import app.util.AppUtils2;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AnyOrientationCaptureActivity extends AppCompatActivity {

    /**
     * Paused on each read and in onPause; resumed in onResume and triggerScan.
     */
    public CompoundBarcodeView barcodeScanner;
    /**
     * Checked before decoding starts, and passed to both the rationale dialog and the permission
     * request.
     */
    public String[] cameraPermissions = {"android.permission.CAMERA"};
    public ImageView itemImage;
    public TextView itemCount;
    public Handler handler;
    /**
     * Both ids come from the intent extras and stay 0 when absent; they filter the barcode lookup.
     */
    public long idTabPreco = 0L;
    public long idUsuario = 0L;
    public TextView txt_prod_vlr_unit;
    public TextView totalItens;
    public TextView descItem;
    public TextView refItem;

    public BeepManager feedbackHelper;
    /**
     * Scanned items in read order, so the last entry is the newest read, which apagarUltimoItem
     * removes. It is sent back with putParcelableArrayList, so StockItem must be Parcelable.
     */
    public ArrayList<StockItem> lista = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentleitor);

        feedbackHelper = new BeepManager(this);

        // getExtras returns null when the intent carries no extras, hence the check below.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("idtabpreco")) {
                idTabPreco = extras.getLong("idtabpreco", 0L);
            }

            if (extras.containsKey("idusuario")) {
                idUsuario = extras.getLong("idusuario", 0L);
            }
        }

        itemCount = (TextView) findViewById(R.id.txt_leitor_qtde_item_list);
        totalItens = (TextView) findViewById(R.id.txt_leitor_vlr_total);
        txt_prod_vlr_unit = (TextView) findViewById(R.id.txt_prod_vlr_unit);
        refItem = (TextView) findViewById(R.id.txt_leitor_item_refer);
        descItem = (TextView) findViewById(R.id.txt_leitor_item_ds_mat);
        itemImage = (ImageView) findViewById(R.id.txt_leitor_item_img);

        // Clears the product panel so no product shows until the first read.
        txt_prod_vlr_unit.setText(AppUtils.formatCurrency(0));
        refItem.setText("");
        descItem.setText("");

        itemImage = (ImageView) findViewById(R.id.txt_leitor_item_img);


        // With the list still empty, this shows a count of 0 and a formatted total of 0.
        updateTotais();

        handler = new Handler();

        barcodeScanner = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);

        // Runs after barcodeScanner is bound, since startCameraScan may call decodeContinuous on
        // it.
        startCameraScan();
    }

    /**
     * The total field gets the sum of every item's quantity passed through formatCurrency. Each
     * read adds quantity 1, so three reads show a count of 3 and a summed value of 3.
     */
    public void updateTotais() {
        double t = 0;
        for (StockItem it : lista) {
            t += it.quantity;
        }

        itemCount.setText(String.valueOf(lista.size()));
        totalItens.setText(AppUtils.formatCurrency(t));
    }

    public void startCameraScan() {
        // Without camera permission, shows the rationale and then requests it with code 199;
        // decoding then starts from onRequestPermissionsResult.
        if (!CommonUtils.hasPermissions(this, cameraPermissions)) {
            final AnyOrientationCaptureActivity activity = this;
            AppUtils2.requestPermissionsWithRationale(activity, cameraPermissions, new Refreshable() {
                @Override
                public void refresh() {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, cameraPermissions, 199);
                }
            });
        } else {
            // leitura continua
            // Continuous mode keeps delivering reads to scanListener; triggerScan switches to
            // single mode.
            barcodeScanner.decodeContinuous(scanListener);
        }
    }


    /**
     * Shared by continuous and single decoding, and called for each decoded code.
     */
    public final BarcodeCallback scanListener = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Metodo que trata da leitura dos codigos de barras
            barcodeScanner.pause();
            feedbackHelper.playBeepSoundAndVibrate();

            String conteudo = result.getText();

            // A null text skips the lookup, leaving the scanner paused.
            if (conteudo != null) {
                barcodeScanner.setStatusText(result.getText());

                getProdutoPeloEAN(conteudo, idUsuario, idTabPreco);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Este metodo recebe o EAN retornado apos a leitura, busca no banco e adiciona o
     * item na lista para exibir na tela.
     */
    private void getProdutoPeloEAN(String ean, long idUsuario, long idTabPreco) {

        // The lookup is filtered by the user and price table ids; null means no product matches
        // this code.
        final ProductSnapshot item = DatabaseHelper.getInstance(getApplicationContext()).findProdutoByBarcode(ean, idUsuario, idTabPreco);

        if (item == null) {
            Toast.makeText(this, VMApp.getResourceString(R.string.produto_nao_consta), Toast.LENGTH_LONG).show();

            // Not found: a toast is shown and ScanLaunchRunnable is posted to run 1000 ms later,
            // leaving the list unchanged.
            handler.postDelayed(new ScanLaunchRunnable(this), 1000);
            return;
        }

        new ArrayList<Object>();
        new ArrayList<Object>();

        final long materialId = item.id;
        final double quantity = 1;
        final double unitValue = item.salePrice;
        final double totalValue = new BigDecimal(0).add(BigDecimal.valueOf(unitValue)).add(BigDecimal.valueOf(0)).doubleValue();

        // With quantity fixed at 1, this is the unit price rounded to 2 decimals, e.g. 1 × 12.5
        // gives 12.5. It is stored as the item's value.
        final double totalItem = AppUtils.round(quantity * unitValue, 2);

        txt_prod_vlr_unit.setText(AppUtils.formatCurrency(item.salePrice));

        lista.add(new StockItem(materialId, item.reference, item.description, quantity, totalItem));
        updateTotais();

        // Hidden first so a product without a picture does not show the previous product's image.
        itemImage.setVisibility(View.INVISIBLE);
        refItem.setText(item.reference);
        descItem.setText(item.description);

        // A timestamp of 0 means no thumbnail; otherwise the thumbnail path is built from the
        // timestamp.
        if (item.timestamp != 0) {
            // ImageView skips reloading when handed a URI equal to its current one, so clearing
            // first makes the picture reload when the same product is read twice.
            itemImage.setImageURI(null); // para recarregar a imagem
            itemImage.setVisibility(View.VISIBLE);
            itemImage.setImageURI(Uri.parse(Attachment.thumbnailPathFor(item.timestamp)));
        }

        handler = new Handler();
        // Same 1000 ms delay as the not-found branch, here with ScanLaunchTask.
        handler.postDelayed(new ScanLaunchTask(this), 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is not in front; onResume restarts it.
        barcodeScanner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeScanner.resume();
    }

    /**
     * Switches the shared listener to a single read and restarts the camera, which barcodeResult
     * leaves paused.
     */
    public void triggerScan(View v) {
        // leitura unica
        barcodeScanner.decodeSingle(scanListener);
        barcodeScanner.resume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 199 is the request code used by startCameraScan; results for other codes are ignored.
        if (requestCode == 199) {
            // An empty result array, as Android delivers when the request is interrupted, counts
            // as denied and shows the message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraScan();
            } else {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_app_nao_tem_permissao_para_acessar_a_camera_do_aparelho_favor_conceda_as_permissoes_para_continuar));
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_leitor, menu);
        // O preenchimento é feito da forma padrao com XML

        return true;
    }

    //region interceptando backButton
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with at least one read asks before leaving, since the list is only returned through
        // the menu action. Returning true consumes the key whatever the user then chooses.
        if(keyCode == KeyEvent.KEYCODE_BACK && lista.size()>0) {
            new AlertDialog.Builder(this)
                    .setTitle(VMApp.getResourceString(R.string.sair_sem_salvar))
                    .setMessage(VMApp.getResourceString(R.string.sair_da_tela_sem_salvar))
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishes without calling setResult, so the caller gets the default
                            // canceled result and no list.
                            AnyOrientationCaptureActivity.this.finish();
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return true;
        }
        // Other keys, and back with an empty list, go to the scanner view first and reach the
        // default handling only if the scanner does not consume them.
        return (barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other menu items do nothing but are still reported as handled by the true below.
        if (item.getItemId() == R.id.action_leitor_produto) {
            // devolve a lista de itens lidos para a tela que chamou
            Intent it = new Intent();
            Bundle b = new Bundle();
            // The caller reads the scanned items under KEY_STOCK_LIST.
            b.putParcelableArrayList("KEY_STOCK_LIST", lista);

            it.putExtras(b);
            setResult(RESULT_OK, it);
            finish();
        }
        return true;
    }

    public void apagarUltimoItem(View v) {

        // With an empty list, nothing happens and no dialog opens.
        if (lista.size() > 0) {

            AlertDialog.Builder alerta = new AlertDialog.Builder(this);

            alerta.setTitle(VMApp.getResourceString(R.string.excluir_ultimo_item));
            alerta.setMessage(VMApp.getResourceString(R.string.deseja_apagar_o_ultimo_item_cadastrado));
            alerta.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // remove o ultimo item lido
                    lista.remove(lista.size() - 1);
                    updateTotais();
                }
            });
            alerta.setNegativeButton(android.R.string.cancel, null);

            alerta.show();
        }
    }

    public void verListaProd(View v) {
        // The adapter receives the items as they are when the dialog opens.
        ArrayAdapter<StockItem> adapter = new StockItemsAdapter(this);
        adapter.addAll(lista);

        Dialog dlgN = new Dialog(this);
        dlgN.setTitle(VMApp.getResourceString(R.string.itens));
        // The dialog layout must contain lvStockItens for the lookup below.
        dlgN.setContentView(R.layout.dialog_stock_items);
        ListView lvStockItens = (ListView) dlgN.findViewById(R.id.lvStockItens);
        lvStockItens.setAdapter(adapter);

        dlgN.show();
    }
}
