/*
 * Runs the barcode library's capture screen locked in portrait.
 */
package com.lannotro.vendas.drawer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Barcode/QR scanner screen used by the product lists, the product editor and the seller-code
 * activation (set through IntentIntegrator.setCaptureActivity). It is the library's capture screen
 * held in portrait, so scanning does not rotate the screen away from the form that asked for it.
 */
public class PortraitCaptureActivity extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The lock is set before super.onCreate, so the library builds its screen already in
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
	}
}
