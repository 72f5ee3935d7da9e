package com.lannotro.vendas.drawer;

import app.listener.ItemMarker;
import app.sales.db.DatabaseHelper;

/**
 * ItemMarker wrapper that gives EmailInfoDialog the listener that opened it.
 */
public class SubjectDialogCallback implements ItemMarker {
    public final SubjectDialogListener listener;

    public SubjectDialogCallback(SubjectDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The typed subject and body replace the list's own and the list is saved at once, so the
     * next send uses them.
     */
    @Override
    public void onItemMark(String subject, String body) {
        HomeListasEnvioConfigActivity activity = listener.activity;
        activity.listConfig.subject = subject;
        activity.listConfig.body = body;
        DatabaseHelper.getInstance(activity).saveListaEnvio(activity.listConfig);
    }
}
