package app.listener;

import java.util.ArrayList;
import java.util.List;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.util.AppUtils;

/**
 * The overdue titles of one client, gathered for a collection e-mail or letter.
 */
public class CobrancaData {
	public String companyName = "";
	public String email = "";
	public List<BillTitle> titles = new ArrayList<BillTitle>();
	/** The user sending the collection; their phone and e-mail go into the text. */
	public Customer user;
	/** Title numbers joined with commas. */
	public String ids = "";
	public String summary = "";
	public boolean selected = false;
	public double total = 0;
	/** Outcome of the last send, shown under the client in the list. */
	public String resultMessage = "";
	public AppUtils.SyncResult syncResult = AppUtils.SyncResult.Nenhum;

	/** Sum of the open balances of the titles; also kept in {@link #total}. */
	public double getTotal() {
		double sum = 0;
		for (BillTitle title : titles) {
			sum += title.balance;
		}
		total = sum;
		return sum;
	}

	/** One line per title: number, due date and open balance, then the total. */
	public String buildSummary() {
		StringBuilder text = new StringBuilder();
		for (BillTitle title : titles) {
			text.append(title.number).append(" - ").append(title.dueDate.toDateString())
					.append(" - ").append(AppUtils.formatCurrency(title.balance)).append('\n');
		}
		text.append("Total: ").append(AppUtils.formatCurrency(getTotal()));
		return text.toString();
	}

	/** The e-mail body: greeting, the open amount, the titles, and how to reach the sender. */
	public String buildBody() {
		StringBuilder body = new StringBuilder();
		body.append("Prezado(a) cliente ").append(companyName).append(",\n\n");
		body.append("Consta em nosso sistema um saldo em aberto no valor de ")
				.append(AppUtils.formatCurrency(getTotal())).append(", das parcelas abaixo:\n\n");
		body.append(summary.isEmpty() ? buildSummary() : summary).append("\n\n");
		if (user != null) {
			body.append("Pedimos que nos informe a data da liquidação pelo telefone ")
					.append(user.phone == null ? "" : user.phone).append(" ou pelo e-mail ")
					.append(user.email == null ? "" : user.email)
					.append(". Se o pagamento já foi efetuado, desconsidere esta mensagem.");
		}
		return body.toString();
	}
}
