package app.sales.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.sales.db.OrderItem3;
import app.sales.db.ProductSnapshot;

import java.math.BigDecimal;

/**
 * Controla edição de item de produto no pedido.
 * Valida e trata ação de "enter" no teclado (imeAction).
 */
public class ProductItemEditorListener implements TextView.OnEditorActionListener {

	/** Referência para a activity principal de edição de pedido. */
	public final PedidoVendaActivity2 activity;

	/**
	 * Construtor.
	 *
	 * @param pedidoVendaActivity Activity de pedido associada.
	 */
	public ProductItemEditorListener(PedidoVendaActivity2 pedidoVendaActivity) {
		this.activity = pedidoVendaActivity;
	}

	/**
	 * Returns false when the order isn't editable, for other IME actions and on invalid input,
	 * leaving the editor's default handling.
	 */
	@Override
	public boolean onEditorAction(TextView view, int ime, KeyEvent keyEvent) {

		// Só permite edição se estado do pedido for editável
		if (!activity.state.isEditable()) return false;

		// Verifica ação "IME_ACTION_DONE"
		if (ime == EditorInfo.IME_ACTION_DONE) {
			// check if a product was selected
			ProductSnapshot produto = (ProductSnapshot) activity.qtdeEdit.getTag();
			// The chosen product travels in the quantity field's tag. No tag means nothing was
			// picked from the dropdown.
			if (produto == null) {
				activity.produtoDropdown.setError(activity.getString(R.string.produto_invalido));
				activity.produtoDropdown.requestFocus();
				return false;
			}
			try {
				// The price is written into the product before the quantity is checked, so a
				// rejected quantity still leaves the new price on it.
				produto.salePrice = Double.parseDouble(activity.vlrUnitText.getText().toString());
			} catch (Exception ignored) {
				activity.vlrUnitText.setError(VMApp.getResourceString(R.string.valor_unit_invalido));
				activity.vlrUnitText.requestFocus();
				return false;
			}
			try {
				// Parsed only to validate the text, and the result is not kept.
				new BigDecimal(activity.qtdeEdit.getText().toString());
			} catch (Exception ignored) {
				activity.qtdeEdit.setError(activity.getString(R.string.qtde_invalida));
				activity.qtdeEdit.requestFocus();
				return false;
			}

			// Verifica duplicidade
			boolean repetido = false;
			for (OrderItem3 itemProduto : activity.state.pedido.items) {
				// Duplicates are matched by product id against each order line's materialId.
				if (itemProduto.materialId == produto.id) {
					repetido = true;
					break;
				}
			}
			if (repetido) {
				// Produto já existe no pedido: pede confirmação
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// On OK the duplicate goes to DuplicateProductConfirmListener, and the
				// minimum-price check below is not run on this path.
				builder.setMessage(activity.getString(R.string.o_produto_ja_existe_neste_pedido))
					.setTitle(activity.getString(R.string.produto_repetido)).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DuplicateProductConfirmListener(activity, produto))
					.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			} else {
				// Verifica se o valor unitário está abaixo do mínimo e confirma se necessário
				if (produto.salePrice < produto.margin) {
					// Only a price strictly below margin asks for confirmation. For example,
					// margin 10.00 with price 10.00 adds at once.
					activity.confirmPrecoBelowMin(produto);
				} else {
					activity.addProdutoWithQtde(produto);
				}
			}
			return true;
		}
		return false;
	}

}
