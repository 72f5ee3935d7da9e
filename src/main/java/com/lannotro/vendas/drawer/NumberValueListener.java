/*
 * A one-method callback that hands the chosen int back to the screen that opened the picker.
 */
package com.lannotro.vendas.drawer;

/**
 * Receives the number chosen in HomeCondPagtoEditActivity's number picker (day of the month,
 * installment count, days until due).
 */
public interface NumberValueListener {
	void onValue(int value);
}
