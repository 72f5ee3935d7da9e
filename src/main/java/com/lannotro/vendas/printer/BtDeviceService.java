/*
 * Turns print requests delivered as intents into lists of printer byte chunks and hands them to
 * the shared PrinterQueue. onHandleIntent picks a branch by the intent action: a fixed test text,
 * raw bytes queued as given, a ticket with optional logo, text and image files, a single image
 * file, or whatever the shared PrintCanvas currently holds. Image files go through
 * addBitmapFileBytes, which redraws each one onto the PrintCanvas singleton and appends that
 * canvas's byte form. The singleton's bitmap, canvas and paint are therefore state shared by every
 * branch that prints images. Because this is an IntentService, intents are handled one at a time
 * on a worker thread.
 */
package com.lannotro.vendas.printer;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import app.ui2.printer.PrintCanvas;
import app.ui2.printer.PrintCommands;
import app.ui2.printer.PrinterQueue;

import java.io.FileInputStream;
import java.util.ArrayList;

public class BtDeviceService extends IntentService {

    public BtDeviceService() {
        super("BtService");
    }

    /**
     * Decodes the image at pathFile, copies it onto a fresh white bitmap of the same size held by
     * PrintCanvas.instance, and appends the canvas's byte form to bytes. A null path adds nothing.
     * An exception while opening or decoding returns without adding anything. If decoding yields
     * null instead, the canvas keeps whatever it held before, and those bytes are appended.
     */
    public final void addBitmapFileBytes(ArrayList<byte[]> bytes, String pathFile) {
        if (pathFile != null) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(pathFile));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            PrintCanvas printCanvas = PrintCanvas.instance;
            if (bitmap != null) {
                printCanvas.bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                printCanvas.canvas = new Canvas(printCanvas.bitmap);

                // ARGB_8888 bitmaps start fully transparent, so filling with white first makes
                // transparent areas of the source come out as white paper.
                printCanvas.canvas.drawColor(Color.WHITE);
            }
            // The paint is created once and then reused by later calls on the shared canvas.
            if (printCanvas.paint == null) {
                printCanvas.paint = new Paint();
                printCanvas.paint.setAntiAlias(true);
                printCanvas.paint.setColor(Color.BLACK);
                printCanvas.paint.setStyle(Paint.Style.STROKE);
            }
            try {
                if (bitmap != null) printCanvas.canvas.drawBitmap(bitmap, 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null) bitmap.recycle();
            }
            if (bitmap != null) bitmap.recycle();
            bytes.add(printCanvas.toBytes());
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("action_print_test")) {
                try {
                    ArrayList<byte[]> bytes = new ArrayList<>();
                    bytes.add(PrintCommands.INIT);
                    bytes.add("TESTE TESTE TESTE".getBytes());
                    bytes.add(PrintCommands.LINE_FEED);
                    bytes.add(PrintCommands.LINE_FEED);
                    bytes.add(PrintCommands.LINE_FEED);

                    PrinterQueue.getInstance(getApplicationContext()).print(bytes);
               } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("action_print")) {
                // The caller supplies finished printer bytes; an absent or empty array is dropped.
                byte[] bytes = intent.getByteArrayExtra("print_extra");
                if (bytes != null && bytes.length > 0) {
                    PrinterQueue printerQueue = PrinterQueue.getInstance(getApplicationContext());
                    // Locking the queue instance keeps the lazy list creation, the add and
                    // processQueue together against any other code that locks the same instance.
                    synchronized (printerQueue) {
                        if (printerQueue.queue == null) {
                            printerQueue.queue = new ArrayList<>();
                        }
                        printerQueue.queue.add(bytes);
                        printerQueue.processQueue();
                    }
                }
            } else if (intent.getAction().equals("action_print_ticket")) {
                try {

                    ArrayList<byte[]> bytes = new ArrayList<>();
                    String text = intent.getStringExtra("text");
                    // alinhamentoText selects the alignment command sent before the text: 0 is
                    // left, 1 is center, and any other value is right, so 2 and 7 both print
                    // right-aligned.
                    int alinhamentoText = intent.getIntExtra("alinhamento_text", 0);
                    // The default is two trailing line feeds; 0 or a negative value adds none,
                    // because the loop after the images never runs.
                    int nroLinhasAvanco = intent.getIntExtra("nro_linhas_avanco_fim", 2);
                    String fileLog = intent.getStringExtra("file_log");
                    String fileCarne = intent.getStringExtra("file_carne");
                    ArrayList<String> filesBoletos = intent.getStringArrayListExtra("files_boletos");

                    bytes.add(PrintCommands.INIT);
                    // Without text, both the logo and the text are skipped, yet the carne and
                    // boleto images below still print.
                    if (text != null) {
                        if(fileLog != null) {
                            bytes.add(PrintCommands.ALIGN_CENTER);
                            addBitmapFileBytes(bytes, fileLog);
                            bytes.add(PrintCommands.LINE_FEED);
                        }
                        bytes.add(
                                alinhamentoText == 0 ? PrintCommands.ALIGN_LEFT :
                                alinhamentoText == 1 ? PrintCommands.ALIGN_CENTER : PrintCommands.ALIGN_RIGHT

                        );
                        // getBytes uses the platform default charset, so how accented characters
                        // are encoded depends on the device.
                        bytes.add(text.getBytes());
                    }

                    bytes.add(PrintCommands.ALIGN_CENTER);
                    bytes.add(PrintCommands.LINE_FEED);

                    // A null fileCarne does nothing inside addBitmapFileBytes.
                    addBitmapFileBytes(bytes, fileCarne);
                    if(filesBoletos != null) {
                        for (String path: filesBoletos) {
                            // Alignment is sent again before every image, so each one is centred
                            // regardless of what came before it.
                            bytes.add(PrintCommands.ALIGN_CENTER);
                            addBitmapFileBytes(bytes, path);
                        }
                    }

                    for(int i = 0; i < nroLinhasAvanco; i++) bytes.add(PrintCommands.LINE_FEED);


                    PrinterQueue.getInstance(getApplicationContext()).print(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("action_print_bitmap")) {
                String filePath = intent.getStringExtra("file");
                if (filePath != null) {
                    int nroLinhasAvanco = intent.getIntExtra("nro_linhas_avanco_fim", 2);

                    ArrayList<byte[]> bytes = new ArrayList<>();
                    bytes.add(PrintCommands.INIT);
                    bytes.add(PrintCommands.LINE_FEED);
                    bytes.add(PrintCommands.ALIGN_CENTER);
                    addBitmapFileBytes(bytes, filePath);

                    for(int i = 0; i < nroLinhasAvanco; i++) bytes.add(PrintCommands.LINE_FEED);

                    PrinterQueue.getInstance(getApplicationContext()).print(bytes);
                }
            } else if (intent.getAction().equals("action_print_painting")) {
                // Prints the shared canvas as it stands, so something must have drawn on
                // PrintCanvas.instance before this action is sent; an earlier image print leaves
                // that image on it.
                byte[] bytesImage = PrintCanvas.instance.toBytes();

                ArrayList<byte[]> bytes = new ArrayList<>();
                bytes.add(PrintCommands.INIT);
                bytes.add(PrintCommands.LINE_FEED);
                bytes.add(PrintCommands.ALIGN_CENTER);
                bytes.add(bytesImage);
                Log.e("BtService", "image bytes size is " + bytesImage.length);

                bytes.add(PrintCommands.LINE_FEED);
                bytes.add(PrintCommands.LINE_FEED);
                bytes.add(PrintCommands.LINE_FEED);

                PrinterQueue.getInstance(getApplicationContext()).print(bytes);
            }
        }
    }
}
