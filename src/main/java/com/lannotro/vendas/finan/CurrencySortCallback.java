/*
 * Wraps a SortClickListener as an ExtraMarker, the callback type CurrencySortDialog receives.
 */
package com.lannotro.vendas.finan;

import app.listener.ExtraMarker;

public class CurrencySortCallback implements ExtraMarker
{
    public final SortClickListener listener;

    public CurrencySortCallback(SortClickListener listener)
    {
        this.listener = listener;
    }
}
