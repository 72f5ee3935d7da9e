/*
 * Prints a text receipt, optionally preceded by a photo, on a paired Bluetooth printer after
 * showing the user a preview of the text. A caller sets the fields initCommand, printPhoto,
 * feedLines and title, calls setText and optionally loadPhoto, then calls showPreviewDialog.
 * Pressing the print button runs findPairedPrinter on the UI thread. If it finds a device, a
 * worker thread calls connect2, writes the photo, the text and the feeds to the shared output
 * stream, waits, and closes the socket. The device, socket, streams and stop flag are fields
 * shared by these steps and by the reader thread that connect2 starts.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.Set;
import java.util.UUID;

import app.print.receipt.BitmapUtils;
import app.print.receipt.PrinterCommands;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.FileConstants;

public class BluetoothPrinter {

    public final String tag = BluetoothPrinter.class.getSimpleName();

    public Activity activity;

    public String title = "";
    /**
     * Set by findPairedPrinter and read by connect2, so a successful findPairedPrinter must come
     * first; once set, it stays set for later calls on this instance.
     */
    public BluetoothDevice device;
    public BluetoothSocket socket;
    public OutputStream outputStream;
    public InputStream inputStream;

    /**
     * Reset to a fresh 1024-byte array with position 0 in connect2, just before the reader thread
     * is started with this printer.
     */
    public byte[] readBuffer;
    public int readBufferPosition;

    /**
     * Volatile, so the true written by the print thread at close is visible to the reader thread
     * without further locking.
     */
    public volatile boolean stopped;

    /**
     * Only has effect when photo is also non-null; both are checked before printPhoto() is called.
     */
    public boolean printPhoto;
    /**
     * Read inside setText, so it must be set before setText to add the init prefix to printText.
     */
    public boolean initCommand;
    public Bitmap photo;

    /**
     * The printer-bound form of the text, while textBuffer keeps the original text for the
     * preview.
     */
    public String printText;

    public View.OnClickListener helpListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The help page is built on the ApiClient base URI and opened with ACTION_VIEW, so
            // another app shows it.
            final String helpUrl = ApiClient.baseUriBuilder().appendEncodedPath("webapp/faq/impressoras-bluetooth.html").build().toString();
            final Intent faqIntent = new Intent(Intent.ACTION_VIEW);
            faqIntent.setData(Uri.parse(helpUrl));
            activity.startActivity(faqIntent);
        }
    };
    public StringBuilder textBuffer = new StringBuilder();
    /**
     * Number of extra line feeds written after the text; with 3, three lineFeed commands follow
     * it, and 0 adds none.
     */
    public int feedLines = 0;

    public BluetoothPrinter(final Activity activity) {
        this.activity = activity;
    }

    public final boolean findPairedPrinter() {
        try {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                Toast.makeText(activity, VMApp.getResString(R.string.no_bluetooth_adapter_available), Toast.LENGTH_LONG).show();
                return false;
            }

            if (!bluetoothAdapter.isEnabled()) {
                Toast.makeText(activity, VMApp.getResString(R.string.o_bluetooth_nao_esta_ativado_no_aparelho), Toast.LENGTH_LONG).show();
                return false;
            }

            final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            final String printerName = AppUtils.getBluetoothPrinterName();

            // Picks the first bonded device, in the set's iteration order, whose name contains the
            // configured name; with the name "MPT", a device called "MPT-II" matches.
            if (pairedDevices.size() > 0) {
                for (final BluetoothDevice pairedDevice : pairedDevices) {
                    if (pairedDevice.getName().contains(printerName)) {
                        device = pairedDevice;
                        break;
                    }
                }
            }

            if (device == null) {
                Toast.makeText(activity, String.format(VMApp.getResString(R.string.nao_foi_possivel_localizar_a_impressora_bluetooth_s_verifique_se_mudou_o_nome_ou_tente_configurar_ela_novamente), printerName), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        } catch (final Exception e) {
            e.toString();
        }
        return false;
    }

    public final boolean connect2() {

        try {
            final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // connect() blocks until the link is up or fails, which is why the print button calls
            // this from a worker thread.
            socket = device.createRfcommSocketToServiceRecord(uuid);
            socket.connect();

            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();

            // listen for data coming from the printer
            try {
                stopped = false;
                readBufferPosition = 0;
                readBuffer = new byte[1024];

                new Thread(new SerialLeitorRunnable(this)).start();
            } catch (final Exception e) {
                e.toString();
            }
            // Returns true once the streams are open, even if the reader thread could not be
            // started.
            return true;
        } catch (final Exception err) {

            // connect2 runs on the print thread, which may end after the screen has closed, when no dialog can be shown on it.
            activity.runOnUiThread(() -> { if (!activity.isFinishing()) AppUtils.showMessage(activity, String.format(VMApp.getResString(R.string.erro_ao_imprimir_em_s_verifique_se_esta_ligada_se_nao_mudou_o_nome_da_impressora_ou_tente_configurar_a_impressora_novamente_mudando_o_nome_dela), AppUtils.getBluetoothPrinterName())); });
            return false;
        }
    }

    public void printPhoto() {
        try {
            if (photo != null) {
                // The bitmap is turned into printer bytes by BitmapUtils, then written centered
                // and followed by one line feed.
                final byte[] command = BitmapUtils.toBytes(photo);
                outputStream.write(PrinterCommands.centerAlign);
                try {
                    outputStream.write(command);
                    try {
                        outputStream.write(PrinterCommands.lineFeed);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(tag, "Print Photo error the file isn't exists");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e(tag, "PrintTools the file isn't exists");
        }
    }

    public BluetoothPrinter loadPhoto(final File file) {
        if (file.exists()) {
            // A missing file leaves photo unchanged, so a photo loaded earlier is still printed.
            photo = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return this;
    }

    public BluetoothPrinter setText(final StringBuilder text) {
        // The old text is cleared even when text is null, but printText keeps its previous value
        // in that case.
        textBuffer.setLength(0);
        if (text == null) {
            return this;
        }
        textBuffer.append(text.toString());

        final char esc = 27;
        final String initSequence = new String(new char[] { esc, '@' });
        // NFD splits accented letters into a base letter plus combining marks, and the regex then
        // drops every non-ASCII char; "Pão ç" becomes "Pao c".
        final String normalized = Normalizer.normalize(text.toString(), Normalizer.Form.NFD);
        // The ESC '@' prefix is added only when initCommand is true.
        printText = (initCommand ? initSequence : "") + normalized.replaceAll("[^\\x00-\\x7F]", "");
        return this;
    }

    public void showPreviewDialog() {

        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.dialog_pedido_texto, null);
        final View vwInfo = v.findViewById(R.id.vw_impressora_nao_definida);
        final View txtModelo = v.findViewById(R.id.txt_modelo_impressora);

        final String printerName = AppUtils.getBluetoothPrinterName();
        // The warning view shows only when no printer name is configured.
        vwInfo.setVisibility(printerName.equals("") ? View.VISIBLE : View.GONE);
        txtModelo.setOnClickListener(helpListener);

        final LinearLayout llRows = (LinearLayout) v.findViewById(R.id.ll_rows);
        final String textPreview = textBuffer.toString();
        // Each separated piece becomes one TextView in the bundled Courier font, so fixed-width
        // columns line up as they will on paper.
        final String[] lines = textPreview.split(FileConstants.LINE_SEPARATOR);

        final Typeface tf = Typeface.createFromAsset(activity.getAssets(), "cour.ttf");
        for (final String line : lines) {
            final TextView tv = new TextView(activity);
            tv.setTypeface(tf, Typeface.BOLD);
            tv.setTextSize(15f);
            tv.setText(line);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llRows.addView(tv);
        }

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Not cancelable, so only the print or cancel button closes the dialog.
        alertDialog
                .setView(v)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(VMApp.getResString(R.string.imprimir), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        Toast.makeText(activity, VMApp.getResString(R.string.imprimindo), Toast.LENGTH_LONG).show();

                        // After the printer is found, the connection and the printer's pauses run on their own
                        // thread, so the screen stays free meanwhile; what they show goes back to the UI thread.
                        if (findPairedPrinter()) new Thread(() -> {
                        try {
                                if (connect2()) {
                                    // Waits two seconds after connecting before the first write.
                                    Thread.sleep(2000);
                                    // The photo is written before the text, so it prints above it.
                                    if (printPhoto) {
                                        if (photo != null) {
                                            printPhoto();
                                        }
                                    }
                                    try {
                                        // Since setText removed every non-ASCII char, the text can
                                        // be sent as plain bytes, with a newline after it.
                                        outputStream.write((printText + "\n").getBytes());
                                    } catch (final Exception e) {
                                        e.toString();
                                    }

                                    for (int i = 0; i < feedLines; i++) {
                                        try {
                                            outputStream.write(PrinterCommands.lineFeed);
                                        } catch (final IOException ioe) {
                                            ioe.printStackTrace();
                                        }
                                    }

                                    // Waits three seconds after the last write, so the socket is
                                    // not closed straight after the data is sent.
                                    Thread.sleep(3000);

                                    try {
                                        // The flag is raised before the streams and the socket
                                        // close, so the reader thread can see the stop.
                                        stopped = true;
                                        outputStream.close();
                                        inputStream.close();
                                        socket.close();
                                        activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.fim_da_impressao), Toast.LENGTH_LONG).show());
                                    } catch (final Exception e) {
                                        e.toString();
                                    }
                                }
                        } catch (final Exception ex) {
                            // Catches failures such as an interrupted sleep, and shows the message
                            // on the UI thread because this runs on the worker thread.
                            activity.runOnUiThread(() -> Toast.makeText(activity, VMApp.getResString(R.string.erro_ao_imprimir) + FileConstants.LINE_SEPARATOR + ex.getMessage(), Toast.LENGTH_LONG).show());
                            ex.toString();
                        }
                        }).start();
                    }
                }).setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

        // The dialog is created and shown at once; printing only starts from the positive button.
        final AlertDialog alert11 = alertDialog.create();
        alert11.show();
    }
}
