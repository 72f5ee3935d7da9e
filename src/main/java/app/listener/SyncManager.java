/*
 * Sends orders synchronously through SalesOrderSync.OrderSender and records the outcome in public
 * fields: a status code, error text and the count of orders sent. A running flag guarded by lock
 * lets only one call proceed at a time. An overlapping call sets status 6 and returns at once, and
 * with no network connection status becomes 5. The caller's thread blocks until the send finishes.
 */
package app.listener;

import app.dialogs.SalesOrderSync;

import java.util.ArrayList;
import java.util.List;

public class SyncManager {

    public final static SyncManager INSTANCE = new SyncManager();

    public final Object lock = new Object();

    public boolean running = false;
    public int lastResultCount;

    public int status = 0;
    public String errorMessage = "";

    public SyncManager() {
        new ArrayList<>();
    }

    public void sendOrders(List<TransmitItem> orders) {
        /*
          1. verifica se sincronização de pedidos já está em andamento -> atualiza a "flag"
          2. verifica disponibilidade de rede
          3. cria worker/handler para envio e atualização dos dados
         */

        synchronized (lock) {
            if (running) {
                status = 6;
                return;
            }
            // The check and the set happen under the same lock, so two callers cannot both see
            // running as false.
            running = true;
        }

        if (!NetworkUtils.isConnected()) {
            status = 5;
            synchronized (lock) {
                // Reset before returning so a later call is not refused.
                running = false;
            }
            return;
        }

        if (SalesOrderSync.instance == null) {
            SalesOrderSync.instance = new SalesOrderSync();
        }

        // executa processo de envio
        SalesOrderSync.OrderSender task = SalesOrderSync.instance.new OrderSender();
        try {
            task.transmitPending(orders);

            // Status becomes -1 only when at least one order was sent; with zero sent it keeps its
            // previous value.
            lastResultCount = task.sentCount;
            if (lastResultCount > 0) {
                status = -1;
            }
        } catch (Exception e) {
            status = 2;
            errorMessage = "Erro na transmissão de pedidos.";
        }

        // Runs after both success and a caught exception, so the next call can proceed.
        synchronized (lock) {
            running = false;
        }
    }

}
