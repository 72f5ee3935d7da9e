/*
 * Handles the tap on the dialog that lists a seller's orders by closing it and asking the owner
 * screen for the seller's delete confirmation.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.DialogInterface;

import app.sales.db.DatabaseHelper;
import app.sales.db.Seller;

/**
 * Tap on the list of orders that still use a seller (HomeLstVendedoresActivity.deleteSeller): the
 * list only informs; a tap moves on to the usual delete confirmation of that seller.
 */
public class SellerInUseCallback implements DialogInterface.OnClickListener {
	public final HomeLstVendedoresActivity owner;
	public final Activity activity;
	public final DatabaseHelper db;
	public final Seller seller;

	public SellerInUseCallback(HomeLstVendedoresActivity owner, Activity activity, DatabaseHelper db, Seller seller) {
		this.owner = owner;
		this.activity = activity;
		this.db = db;
		this.seller = seller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The list dialog closes before the confirmation opens, so only one dialog is on screen.
		dialog.dismiss();
		owner.showDeleteDialog(db, seller);
	}
}
