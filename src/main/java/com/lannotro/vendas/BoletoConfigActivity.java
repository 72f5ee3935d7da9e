/*
 * A configuration and test screen for boleto output. Its click handlers either render a carnê page
 * for the first order's bill titles, or a sample boleto, into a bitmap. shareBitmap writes that
 * bitmap as a JPEG to the shared directory and offers it through a share chooser. The Bluetooth
 * handlers build a BluetoothPrinter and write to its output stream. Each handler catches and logs
 * its own exceptions.
 */
package com.lannotro.vendas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Order2;
import app.sales.db.DatabaseHelper;
import app.report.BluetoothPrinter;
import app.report.Boleto;
import app.boleto.CarnePageRenderer;
import app.boleto.BoletoRenderer;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BoletoConfigActivity extends AppCompatActivity {

    public void shareBitmap(Bitmap bitmap) {
        try {

            // createTempFile has already created a new empty file, so exists() is true and the
            // file gets deleted. The FileOutputStream below creates it again.
            File f = File.createTempFile(FileConstants.TMP, FileConstants.DOT_JPG, AppUtils.getSharedDir());
            if (f.exists()) {
                if (!f.delete()) {
                    System.out.println();
                }
            }

            FileOutputStream fos = new FileOutputStream(f);
            // Quality 100 is the maximum JPEG quality allowed by Bitmap.compress.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("image/*");
            try {
                // The file is shared through the URI from AppUtils.getFileUri. If building the
                // chooser fails, the error is logged and nothing is shown.
                intentShareFile.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(f)) ;
                startActivity(Intent.createChooser(intentShareFile, getString(R.string.compartilhar)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clickBitmap(View view) {
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            List<Order2> pedidos = db.getPedidos();
            // Only the first order returned by getPedidos is used. When there are no orders,
            // get(0) throws, and the catch below just logs it.
            List<BillTitle> titles = pedidos.get(0).titles;
            // An order with no titles shows a toast and stops before anything is rendered or
            // shared.
            if (titles.size() == 0) {
                Toast.makeText(this, "Sem titulos na venda", Toast.LENGTH_LONG).show();
                return;
            }
            CarnePageRenderer boletoRenderer = new CarnePageRenderer();

            // Every title of the order is added to the renderer's item list before render is
            // called.
            for(BillTitle t : titles) {
                boletoRenderer.items.add(t);
            }
            Bitmap bitmap = boletoRenderer.render();
            shareBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clickBitmapOld(View view) {
        try {
            BoletoRenderer boletoRenderer = new BoletoRenderer();
            // Renders fixed sample data instead of data from the database.
            boletoRenderer.data = Boleto.sample();
            Bitmap bitmap = boletoRenderer.renderBoleto();
            shareBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clickBluetooth(View view) {

        Boleto ba = Boleto.sample();
        // Only the printer object is constructed here; this method writes nothing to it.
        BluetoothPrinter cls = new BluetoothPrinter(this) ;
    }

    public void clickReset(View view) {
        try {
            BluetoothPrinter cls = new BluetoothPrinter(this) ;
            try {

                // I/O errors on the printer stream are caught and logged separately from failures
                // while constructing the printer.
                byte[] buffer = new byte[]{};
                cls.outputStream.write(buffer);

                buffer = new byte[]{};
                cls.outputStream.write(buffer);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only the layout is set here; all of the screen's actions come from the public click
     * handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boleto_config);


    }


}
