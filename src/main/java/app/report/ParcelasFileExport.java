/*
 * Report source for installments that produces only a spreadsheet. getSpreadsheet creates a
 * temporary .xls file in the shared directory, named from the title, and has InvoiceTitlesReport
 * write the list into it. The title joins the installments label, the MonthPeriod's short label
 * and the AccountLoader's grupo, then upper-cases the result. getText and getPdf return null, so
 * callers must handle those formats being absent.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.export.order.InvoiceTitlesReport;
import app.listener.ReportSource;
import app.util.AppUtils;
import app.util.FileConstants;

public final class ParcelasFileExport implements ReportSource {
	
	public final Context context;
	public final MonthPeriod empresa;
	public final AccountLoader periodo;
	public final List parcelas;

	public ParcelasFileExport(Context context, MonthPeriod empresa, AccountLoader periodo , List parcelas) {
		this.context = context;
		this.empresa = empresa;
		this.periodo = periodo;
		this.parcelas = parcelas;
	}
	
	@Override
	public File getSpreadsheet() {
		// On failure the exception is printed, and the method returns null if creation failed, or
		// the created file if writing failed.
		File f = null;
		try {
			f = File.createTempFile(getFileName(), FileConstants.DOT_XLS,
				AppUtils.getSharedDir());
			InvoiceTitlesReport rep = new InvoiceTitlesReport(parcelas, f, getTitle());
	    	rep.writeFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
		
	@Override
	public String getTitle() {
		return String.format("%s %s %s", context.getString(R.string.parcelas), empresa.shortLabel(),
			periodo.grupo).toUpperCase();
	}
	
	@Override
	public String getFileName() {
		// The value is the createTempFile prefix, which must be at least three characters long.
		// The underscore separates the name from the generated part of the file name.
		return AppUtils.sanitizeFileName(getTitle()) + "_";
	}

	@Override
	public StringBuilder getText() {
		return null;
	}

	@Override
	public ByteArrayOutputStream getPdf() {
		return null;
	}

}
