package com.lannotro.vendas.drawer;

import app.listener.ItemMarker;

/**
 * ItemMarker wrapper that gives EmailInfoDialog the listener that opened it.
 */
public class SubjectDialogCallback implements ItemMarker {
    public final SubjectDialogListener listener;

    public SubjectDialogCallback(SubjectDialogListener listener) {
        this.listener = listener;
    }
}
