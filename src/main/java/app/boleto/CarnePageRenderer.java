/*
 * Draws a payment booklet as one bitmap: a header panel with the company, order number, order date
 * and order total, then one slip per installment with due date, amount, installment number and
 * order number. Slips are stacked two per column, even indexes in the top half and odd ones in the
 * bottom half, in columns to the right of the header. render() sizes the canvas with
 * computeWidth(), draws while moving the cursorX field right, then turns the image a quarter turn,
 * and renderToFile() saves it as a JPEG in the shared directory.
 */
package app.boleto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CarnePageRenderer {
	/**
	 * Slips to draw; the first entry also supplies the company and the order shown in the header.
	 */
	public List<BillTitle> items = new ArrayList();
	public int spacing =  2,  extraWidth = 30;
	
	/**
	 * pageHeight equals columnWidth, so with the defaults each column is a 370 by 370 square
	 * before rotation.
	 */
	public int margin =  5,  columnWidth =  370, pageHeight = columnWidth;
	/**
	 * cursorX is the left edge of the column being drawn, and render() moves it right as it goes.
	 */
	public float cursorX = margin, topY = margin;
		
	public Bitmap render() {
		if (items.size() == 0)
			return null;
		
		Bitmap image = Bitmap.createBitmap(computeWidth(), pageHeight, Bitmap.Config.ARGB_8888);					
		Canvas canvasBitmap = new Canvas(image);
		canvasBitmap.drawColor(Color.WHITE);
		Customer config = AppUtils.getCurrentConfig();
		Company2 company = items.get(0).company;
		DatabaseHelper db = DatabaseHelper.getInstance(getContext());
		Order2 order = db.get_Pedido(items.get(0).orderId);			
		// Falls back to loading the company by id when the first item has no company object
		// attached.
		if (company == null)
			company = db.getEmpresa(items.get(0).companyId);			
		
		Paint linhaPaint = new Paint();
		linhaPaint.setStrokeWidth(2);
		linhaPaint.setColor(Color.BLACK);
		
		Paint mainTitle = new Paint();					
		mainTitle.setAntiAlias(false);
		mainTitle.setTextSize(22);
		mainTitle.setFakeBoldText(true);
		canvasBitmap.drawText(AppUtils.truncateWithEllipsis(config.getDisplayName().toUpperCase(), 30), margin, margin + 30, mainTitle);							
		
		Paint titulo = new Paint();					
		titulo.setAntiAlias(false);
		titulo.setTextSize(19);
		titulo.setFakeBoldText(true);
		canvasBitmap.drawText(getContext().getString(R.string.carne_para_pagamento), margin, margin + 60, titulo);
									
		canvasBitmap.drawLine(cursorX,margin,columnWidth,margin, linhaPaint);
		
		Paint texto = new Paint();					
		texto.setAntiAlias(false);
		texto.setTextSize(19);	

		canvasBitmap.drawText(VMApp.getFormattedString(R.string.empresa_s_s, company.reference, AppUtils.truncateWithEllipsis(company.tradeDisplayName(), 25)), margin, margin + 90, texto);
		canvasBitmap.drawText(VMApp.getFormattedString(R.string.pedido_s3, order.orderNumber), margin, margin + 120, texto);
		canvasBitmap.drawText(VMApp.getFormattedString(R.string.data_s2, order.orderDate.toDateString()), margin, margin + 150, texto);
		
		canvasBitmap.drawLine(cursorX,170,columnWidth,170, linhaPaint);
		
		Paint totalPaint = new Paint();					
		totalPaint.setAntiAlias(false);
		totalPaint.setTextSize(28);	
		totalPaint.setFakeBoldText(true);
		canvasBitmap.drawText(getContext().getString(R.string.valor), margin, margin + 200, totalPaint);
		canvasBitmap.drawText(AppUtils.formatCurrency(order.totalValue), margin+160, margin + 200, totalPaint);				
		
		// Moves past the header column: 5 + 370 + 30 gives 405, the left edge of the first slip
		// column.
		cursorX +=  + columnWidth + extraWidth;
		
		for (int i = 0; i < items.size(); i++) {			
			final boolean superior = i % 2 == 0; 
			// Even indexes start at topY (5) and odd ones at pageHeight / 2 (185); both frames run
			// down to the shared bottom edge at pageHeight - margin (365).
			float yTop = superior ? topY : pageHeight / 2;
			BillTitle item = items.get(i);
			Paint linePaint = new Paint();			
			linePaint.setStrokeWidth(2);
			linePaint.setColor(Color.BLACK);
			
			//cima
			canvasBitmap.drawLine(cursorX, yTop, cursorX+columnWidth, yTop, linePaint);
			
			//baixo
			canvasBitmap.drawLine(cursorX, pageHeight - margin, cursorX+columnWidth, pageHeight - margin, linePaint);
			
			//esquerda
			canvasBitmap.drawLine(cursorX, yTop, cursorX, pageHeight - margin, linePaint);
			
			//direita
			canvasBitmap.drawLine(cursorX+columnWidth, yTop, cursorX+columnWidth, pageHeight-margin, linePaint);
			
			Paint valorPaint = new Paint();					
			valorPaint.setAntiAlias(false);
			valorPaint.setTextSize(22);	
			valorPaint.setFakeBoldText(true);
			
			canvasBitmap.drawText(VMApp.getResString(R.string.vencimento8), cursorX + margin*2, yTop + 30 + margin, valorPaint);
			canvasBitmap.drawText(item.dueDate.toDateString(), cursorX + margin*2+160, yTop + 30 + margin, valorPaint);
			
			canvasBitmap.drawText(VMApp.getResString(R.string.valor), cursorX + margin*2, yTop + 60 + margin, valorPaint);
			canvasBitmap.drawText(AppUtils.formatCurrency(item.totalValue), cursorX + margin*2+160, yTop + 60 + margin, valorPaint);
						
			Paint paint = new Paint();					
			paint.setAntiAlias(false);
			paint.setTextSize(20);	
			canvasBitmap.drawText(VMApp.getFormattedString(R.string.parcela_s_s, item.installmentNo, item.installmentTotal), cursorX + margin*2, yTop + 100 + margin, paint);
			canvasBitmap.drawText(VMApp.getFormattedString(R.string.pedido_s3, item.number), cursorX + margin*2+160, yTop + 100 + margin, paint);	
			canvasBitmap.drawText("____/____/________", cursorX + margin*2, yTop + 150, paint);
			canvasBitmap.drawText("__________________", cursorX + margin*2+170, yTop+ 150, paint);
			
			// A column is finished only after its bottom-half slip, so cursorX advances after odd
			// indexes; with three items the slips sit at x 405, 405 and 775.
			if (!superior)
				cursorX += columnWidth;			
		}
		
		Matrix m = new Matrix();
		m.postRotate(90);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, computeWidth(), pageHeight, true);
		// Rotating by 90 degrees swaps the sides, so the returned bitmap is pageHeight (370) wide
		// and computeWidth() tall, 1150 for three items.
		Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap , 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), m, true);
		return rotatedBitmap;
	}
	
	public File renderToFile() {
		try {
			Bitmap image = render();
			if (image == null)
				return null;
			File file = File.createTempFile(FileConstants.TMP, FileConstants.DOT_JPG, AppUtils.getSharedDir());			
			if (file.exists() && !file.delete())
				System.out.println();
			FileOutputStream output = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.close();
			return file;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Context getContext() {
		return VMApp.instance.getApplicationContext();
	}
	
	public int computeWidth() {		
		// One column per pair of slips, rounded up for an odd count, plus one for the header, with
		// margins on both sides and extraWidth for the gap; three items give 10 + 3*370 + 30 =
		// 1150.
		int y = items.size() / 2;
		final boolean extra = items.size() % 2 != 0; 			
		if (extra)
			y++;
		y++;
		return (margin*2) + (y*columnWidth) + extraWidth;
	}
}
