package app.listener;

import java.util.List;

/**
 * Receives the ids of the installments (or records) that were saved or selected.
 */
public interface CallbackParcelas {
    void onPaymentsSaved(List<Long> ids);
}
