package app.sales.ui;

import android.view.View;

import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.dialogs.CompanySearchDialog;
import app.listener.ClientSelectListener;
import app.sales.db.Company2;
import app.util.AppUtils;

/**
 * Listener para seleção de cliente no pedido de venda.
 * Abre um diálogo de busca de empresas e atualiza UI e estado com os dados do cliente selecionado.
 */
public class ClientPickListener implements View.OnClickListener {

	/** Activity principal que gerencia o pedido de venda. */
	public final PedidoVendaActivity2 activity;

	/** Construtor. */
	public ClientPickListener(PedidoVendaActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Exibe diálogo de busca de cliente com callback de seleção
		new CompanySearchDialog(activity, "", new ClientSelectListener() {
			@Override
			public void onClientSelected(Company2 company) {
				// Se retorno for nulo, não faz nada
				if (company == null) return;

				// Atualiza cliente no pedido
				activity.state.pedido.companyId = company.companyId;
				// Must be set before the credit-limit lines, which read the company back through
				// getCompany().
				activity.state.pedido.company = company;

				// Atualiza UI com nome e badge do cliente
				activity.clienteButton.setText(activity.formatClienteLabel(company));
				// The badge loads asynchronously, showing the empty avatar placeholder until the
				// image arrives.
				RequestCreator imageReq = Picasso.get().load(company.mediaFile());
				imageReq.placeholder(R.drawable.img_avatar_vazio);
				imageReq.into(activity.empresaBadgeImage, null);

				// Atualiza limite de crédito exibido
				activity.limCreditoText.setVisibility(activity.state.pedido.getCompany().creditLimit > 0 ? View.VISIBLE : View.INVISIBLE);
				// A limit of zero or less keeps the old text. The line above already hid it with
				// INVISIBLE, which keeps its space.
				if (activity.state.pedido.getCompany().creditLimit > 0)
					activity.limCreditoText.setText(AppUtils.formatDecimal(activity.state.pedido.getCompany().creditLimit));

				// Atualiza nome do contato
				activity.nomeContatoText.setText(company.buyerName);

				// Seleciona tabela de preço do cliente
				activity.selectTabPreco(activity.tabPrecoSpinner, company.priceTableId);

				// Seleciona forma de cobrança do cliente
				activity.selectFormaCob(activity.formaCobSpinner, company.chargeId);

				// Seleciona condição de pagamento do cliente
				activity.selectCondPagto(activity.condPagtoSpinner, company.paymentTermsId);

				// Atualiza observações financeiras
				activity.updateObsFinanc();
			}
		}).show();
	}
}
