/*
 * Sends ESC/POS jobs to the paired Bluetooth printer one at a time through a single shared
 * instance. print joins the parts of a job and appends the job to the queue. processQueue starts a
 * worker thread only when none is running. The worker finds the printer, opens one socket, writes
 * every job it can take with nextJob, then closes the socket. The printing flag and the queue are
 * shared between callers and the worker. Both are changed only while holding this object's lock,
 * so at most one worker is ever connected.
 */
package app.ui2.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.util.AppUtils;

/**
 * Print queue of the Bluetooth printer configured in the app (the paired device whose name
 * contains the saved printer name, as app.report.BluetoothPrinter finds it). Jobs are byte arrays
 * of ESC/POS data; they are sent in order by one worker thread over the serial port profile, so
 * jobs queued while a job prints wait for it. Callers may add to queue under the queue's lock and
 * then call processQueue.
 */
public class PrinterQueue {

    /**
     * Used both as the log tag and as the name of the worker thread.
     */
    public static final String TAG = "PrinterQueue";
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when the worker connects.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Created on the first getInstance call and then reused, so every caller shares one queue and
     * one printing flag.
     */
    public static PrinterQueue instance;

    /**
     * Kept as the application context. It is used only to show toasts, which may happen after the
     * calling screen has closed.
     */
    public final Context context;
    /**
     * Null until the first print. Jobs are appended at the end and taken from index 0, so they go
     * out in the order they were queued.
     */
    public ArrayList<byte[]> queue;
    /**
     * True from the moment processQueue starts a worker until dropAll or the worker's finally
     * block clears it. While it is true, processQueue starts no second thread.
     */
    public boolean printing;

    public PrinterQueue(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling for the first time still end up with the same
     * instance.
     */
    public static synchronized PrinterQueue getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterQueue(context);
        }
        return instance;
    }

    /**
     * Queues the parts of one job as a single block, so they print together, and starts sending.
     */
    public void print(List<byte[]> parts) {
        // Null parts are skipped in both loops, so the offsets stay in step with the size. For
        // example, parts of 3 bytes, null and 2 bytes give one 5-byte job.
        int size = 0;
        for (byte[] part : parts) {
            if (part != null) size += part.length;
        }
        byte[] job = new byte[size];
        int offset = 0;
        for (byte[] part : parts) {
            if (part == null) continue;
            System.arraycopy(part, 0, job, offset, part.length);
            offset += part.length;
        }
        // Adding the job and checking the flag happen under the same lock the worker's finally
        // block takes. A job added while a worker runs is therefore either taken by that worker's
        // nextJob or picked up by the processQueue call in its finally block.
        synchronized (this) {
            if (queue == null) {
                queue = new ArrayList<>();
            }
            queue.add(job);
            processQueue();
        }
    }

    /**
     * Starts the worker unless one is already sending; the running worker picks up jobs queued in
     * the meantime.
     */
    public synchronized void processQueue() {
        if (printing || queue == null || queue.isEmpty()) {
            return;
        }
        // Set before the thread starts and while holding the lock, so a second call arriving
        // before the thread runs returns early.
        printing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendAll();
            }
        }, TAG).start();
    }

    public synchronized byte[] nextJob() {
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        return queue.remove(0);
    }

    public synchronized void dropAll() {
        if (queue != null) queue.clear();
        printing = false;
    }

    /**
     * Runs on the worker thread. It keeps one connection open for as long as nextJob keeps
     * returning jobs.
     */
    public void sendAll() {
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = findPrinter();
            if (device == null) {
                // With no printer found, every queued job is discarded. findPrinter has already
                // shown the user the reason.
                dropAll();
                return;
            }
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            // Blocks the worker thread until the link is up or the attempt throws. A throw is
            // handled by the catch below.
            socket.connect();
            OutputStream out = socket.getOutputStream();
            byte[] job;
            // Jobs queued while earlier ones are being written are sent on the same connection.
            // The loop ends once the queue is empty.
            while ((job = nextJob()) != null) {
                out.write(job);
                out.flush();
            }
            // Gives the printer time to take the last bytes before the link closes.
            Thread.sleep(1500);
        } catch (Exception e) {
            Log.e(TAG, "Bluetooth print failed", e);
            // After any failure, the jobs not yet written are discarded along with the failed one,
            // and the next print starts with an empty queue.
            dropAll();
            showMessage(String.format(VMApp.getResString(R.string.erro_ao_imprimir_em_s_verifique_se_esta_ligada_se_nao_mudou_o_nome_da_impressora_ou_tente_configurar_a_impressora_novamente_mudando_o_nome_dela), AppUtils.getBluetoothPrinterName()));
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
            // A job queued after nextJob returned null, but before this block ran, found printing
            // still true and started nothing. Clearing the flag and calling processQueue here
            // starts a new worker for it.
            synchronized (this) {
                printing = false;
                processQueue();
            }
        }
    }

    /**
     * The paired device whose name contains the configured printer name, or null after telling the
     * user why there is none.
     */
    public BluetoothDevice findPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            showMessage(VMApp.getResString(R.string.no_bluetooth_adapter_available));
            return null;
        }
        if (!adapter.isEnabled()) {
            showMessage(VMApp.getResString(R.string.o_bluetooth_nao_esta_ativado_no_aparelho));
            return null;
        }
        String printerName = AppUtils.getBluetoothPrinterName();
        Set<BluetoothDevice> paired = adapter.getBondedDevices();
        // An empty saved name is rejected here, because every device name contains the empty
        // string and the first paired device would otherwise always match.
        if (paired != null && printerName.length() > 0) {
            for (BluetoothDevice device : paired) {
                // Matches on a substring and returns the first device in the bonded set that
                // matches. For example, a saved name "Printer" matches a device named "Printer
                // 58".
                if (device.getName() != null && device.getName().contains(printerName)) {
                    return device;
                }
            }
        }
        showMessage(String.format(VMApp.getResString(R.string.nao_foi_possivel_localizar_a_impressora_bluetooth_s_verifique_se_mudou_o_nome_ou_tente_configurar_ela_novamente), printerName));
        return null;
    }

    /**
     * Called from the worker thread. The toast is posted to the main looper, because Toast needs a
     * thread with a looper.
     */
    public void showMessage(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
