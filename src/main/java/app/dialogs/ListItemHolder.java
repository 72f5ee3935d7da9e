package app.dialogs;

/**
 * Keeps the owning FingerprintDialog, fixed at construction.
 */
public class ListItemHolder extends e.i.h.a.b.a {

    public final FingerprintDialog pickerDialog;

    public ListItemHolder(FingerprintDialog pickerDialog) {
        this.pickerDialog = pickerDialog;
    }
}
