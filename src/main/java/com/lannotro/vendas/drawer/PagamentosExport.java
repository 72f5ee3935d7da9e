/*
 * Gives the payment list to the share flow as a spreadsheet only. The title is built from the
 * period and the account type, and the file name is built from the title. getSpreadsheet creates a
 * temp .xls file in the shared directory and fills it through PaymentReport.
 */
package com.lannotro.vendas.drawer;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.export.order.PaymentReport;
import app.listener.ReportSource;
import app.sales.db.PaymentSettlement;
import app.util.FileConstants;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Excel export of FinanPagamentosActivity: the payments shown for the period, written with
 * PaymentReport to a temporary .xls in the shared folder and handed to ShareOptionsDialog.
 */
public class PagamentosExport implements ReportSource {
	public final FinanPagamentosActivity activity;
	public final MonthPeriod period;
	public final AccountLoader accounts;
	public final List<PaymentSettlement> payments;

	public PagamentosExport(FinanPagamentosActivity activity, MonthPeriod period, AccountLoader accounts, List<PaymentSettlement> payments) {
		this.activity = activity;
		this.period = period;
		this.accounts = accounts;
		this.payments = payments;
	}

	@Override
	public String getTitle() {
		// With no loader or no type the group is empty and the trailing space is trimmed, so
		// "Pagamentos X " becomes "PAGAMENTOS X".
		String group = accounts != null && accounts.tipo != null ? accounts.tipo : "";
		return String.format("%s %s %s", "Pagamentos", period.shortLabel(), group).trim().toUpperCase();
	}

	@Override
	public String getFileName() {
		// The "_" ends the createTempFile prefix, which the random part and .xls follow.
		return AppUtils.sanitizeFileName(getTitle()) + "_";
	}

	@Override
	public StringBuilder getText() {
		// Only the spreadsheet form is produced; text and PDF return null.
		return null;
	}

	@Override
	public ByteArrayOutputStream getPdf() {
		return null;
	}

	@Override
	public File getSpreadsheet() {
		File file = null;
		try {
			// Exceptions are printed and not thrown, and if createTempFile fails the method
			// returns null.
			file = File.createTempFile(getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir());
			new PaymentReport(payments, file, getTitle()).writeFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
}
