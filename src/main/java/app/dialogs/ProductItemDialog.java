/*
 * Shows an editing dialog for one sale item, with product details, quantity, price, discount,
 * cost, profit, commission, flex and credit-limit panels, plus the product's last sale. Tapping a
 * value field opens a numpad, or the grade dialog for quantity when the product uses grades, and
 * the ProductValueListener updates the item; bindFields then redraws the panels from the item, the
 * sale and the other items. A snapshot taken at construction lets cancel restore the item, while
 * save hands it to the AttachmentListener, asking first when its final value is zero. Construction
 * only wires views; show starts a background TitleLoader and opens the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.CommonUtils;
import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.global.R.id;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.sales.ui.FlexHelper;
import app.listener.AttachmentListener;
import app.sales.db.AppConfig;
import app.sales.db.Attachment;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;
import app.sales.db.Order2;
import app.sales.db.OrderGrade;
import app.sales.db.OrderItem3;
import app.sales.db.ValueEntry;
import app.sales.db.Permissions;
import app.sales.db.Prefs;
import app.report.CreditRepository;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.DecimalMath;

public class ProductItemDialog {

    public final Activity activity;
    public final AlertDialog dialog;

    public AttachmentListener callback;
    public Button saveButton, cancelButton;
    public CircleImageView productBadge;
    public TextView referenceText, descriptionText, otherText, stockText, gradeText;
    public View salesHistoryView, noSalesAlertView;
    public View creditLimitView, proBannerView;
    public TextView creditLimitText, creditBalanceText;
    public TextView lastSaleNumberText, lastSaleDateText, lastSaleDaysText, lastSaleUnitPriceText, lastSaleQtyText, lastSaleDiscountText;
    public TextView qtyText, unitPriceText, grossValueText, discountPercentText, discountValueText, totalText;
    public EditText notesEdit, internalNotesEdit;
    public TextView unitCostText, costValueText, profitPercentText, profitValueText, commissionPercentText, commissionValueText, flexValueText,
            orderProfitPercentText, orderProfitValueText, orderCommissionValueText, orderFlexValueText, flexBalanceText;
    public View costView, gridLayout, profitView;

    public Order2 sale;
    public OrderItem3 item;
    public OrderItem3 itemCopy;
    /**
     * lastSaleItem and lastSale drive the history panel; neither is set in this class, so
     * bindFields shows the no-sales alert while lastSaleItem is null.
     */
    public OrderItem3 lastSaleItem;
    public Order2 lastSale;
    public boolean flexEnabled;
    /**
     * Other items of the sale, possibly null, whose values are added into the order-wide totals
     * and the credit check.
     */
    public Collection<OrderItem3> otherItems;
    public boolean showGridFirst;
    public double baseValue;
    /**
     * bindFields sets customerId and orderValue on this check before calling check, and shows its
     * excess as the credit balance.
     */
    public CreditRepository.CreditCheck flexCalc;
    public boolean flexPermitted;

    public ProductItemDialog(Activity activity, Order2 sale, OrderItem3 item, boolean
            showGridFirst, Collection<OrderItem3> otherItems, AttachmentListener
            callback) {
        this.callback = callback;
        this.sale = sale;
        this.item = item;
        this.showGridFirst = showGridFirst;
        this.otherItems = otherItems;
        // Flex features need a license that is not free; isFlexEnabled adds the company and
        // credit-limit conditions on top of this flag.
        this.flexEnabled = !AppConfig.isFreeLicense();

        // Snapshot of the item as it was when the dialog opened; the cancel listener copies it
        // back to undo edits made through the numpad or the grade dialog.
        itemCopy = new OrderItem3();
        itemCopy.copyFrom(item);

        // Create the dialog
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity).create();
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_produto_sim, null);
        dialog.setView(view);

        // Find views
        saveButton = view.findViewById(id.btnSalvar);
        cancelButton = view.findViewById(id.btnCancelar);

        // Informações iniciais
        productBadge = view.findViewById(id.img_produto_badge);
        referenceText = view.findViewById(id.txt_prod_referecnia);
        descriptionText = view.findViewById(id.txt_prod_ds_mat);
        otherText = view.findViewById(id.txt_produto_outras);
        stockText = view.findViewById(id.txt_prod_estoque_real);

        // Histórico de vendas
        salesHistoryView = view.findViewById(id.ll_hist_vendas);
        noSalesAlertView = view.findViewById(id.lbl_alerta_sem_vendas);
        creditLimitView = view.findViewById(id.ll_limcred);
        proBannerView = view.findViewById(id.lbl_banner_versao_pro);
        creditLimitText = view.findViewById(id.txt_lim_cred);
        creditBalanceText = view.findViewById(id.txt_lim_cred_saldo);
        lastSaleNumberText = view.findViewById(id.txt_prod_hist_nro_ult_venda);
        lastSaleDateText = view.findViewById(id.txt_prod_hist_dt_ult_venda);
        lastSaleDaysText = view.findViewById(id.txt_prod_hist_dias_ult_venda);
        lastSaleUnitPriceText = view.findViewById(id.txt_prod_hist_vlr_unit);
        lastSaleQtyText = view.findViewById(id.txt_prod_hist_qtde);
        lastSaleDiscountText = view.findViewById(id.txt_prod_hist_vlr_desc);

        // Valores do item
        qtyText = view.findViewById(id.edt_prod_qtde);
        unitPriceText = view.findViewById(id.edt_prod_vlr_unit);
        grossValueText = view.findViewById(id.txt_prod_vlr_bruto);
        discountPercentText = view.findViewById(id.edt_prod_perc_desc);
        discountValueText = view.findViewById(id.edt_prod_vlr_desc);
        totalText = view.findViewById(id.txt_prod_vlr_total);
        profitView = view.findViewById(id.dr_lucro);
        costView = view.findViewById(id.dr_custo);
        unitCostText = view.findViewById(id.txt_prod_custo_unit);
        costValueText = view.findViewById(id.txt_prod_vlr_custo);
        profitPercentText = view.findViewById(id.txt_prod_perc_lucro);
        profitValueText = view.findViewById(id.txt_prod_vlr_lucro);
        commissionPercentText = view.findViewById(id.txt_prod_perc_comissao);
        commissionValueText = view.findViewById(id.txt_prod_vlr_comissao);
        flexValueText = view.findViewById(id.txt_prod_vlr_flex);
        orderProfitPercentText = view.findViewById(id.txt_prod_perc_lucro_pedido);
        orderProfitValueText = view.findViewById(id.txt_prod_vlr_lucro_pedido);
        orderCommissionValueText = view.findViewById(id.txt_prod_vlr_comissao_pedido);
        orderFlexValueText = view.findViewById(id.txt_prod_vlr_flex_pedido);
        flexBalanceText = view.findViewById(id.txt_vlr_flex_saldo);

        // Observações do item
        notesEdit = view.findViewById(id.edt_prod_obs);
        internalNotesEdit = view.findViewById(id.edt_prod_obs_interna);

        // Informa a grade selecionada
        gridLayout = view.findViewById(id.ll_grade);
        gradeText = view.findViewById(id.txt_grade);
        final ImageView editGradeButton = view.findViewById(id.btn_editar_grade);
        // The listener fields are assigned in their declarations, which run before this
        // constructor body, so they are already non-null here.
        editGradeButton.setOnClickListener(gradeClickListener);

        // Register button listeners
        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        qtyText.setOnClickListener(fieldClickListener);
        unitPriceText.setOnClickListener(fieldClickListener);
        discountPercentText.setOnClickListener(fieldClickListener);
        discountValueText.setOnClickListener(fieldClickListener);
        // The total field gets the same listener, but fieldClickListener opens no numpad for it
        // and none of its checks match it, so tapping it has no effect.
        totalText.setOnClickListener(fieldClickListener);

        // Exibe a grade somente se o produto estiver marcado para usar grade
        gridLayout.setVisibility(item.order.hasGrid ? View.VISIBLE : View.GONE);

        // Exibe o painel de limite de crédito se o flex estiver ativo
        creditLimitView.setVisibility(isFlexEnabled() ? View.VISIBLE : View.GONE);

        // Exibe o banner da versão pro quando há limite de crédito mas o flex não está disponível
        final boolean showProBanner = sale.company != null && sale.isOrderTypePending()
                && sale.getCompany().creditLimit > 0 && !flexEnabled;

        proBannerView.setVisibility(showProBanner ? View.VISIBLE : View.GONE);
        profitView.setVisibility(CommonUtils.visibilityFor("PERM_VISUALIZAR_LUCRO"));
        costView.setVisibility(CommonUtils.visibilityFor("PERM_VISUALIZAR_LUCRO"));
        // These calls run after the CommonUtils ones, so Permissions.getVisibility sets the
        // visibility that both panels end with.
        profitView.setVisibility(Permissions.getVisibility("PERM_VISUALIZAR_LUCRO"));
        costView.setVisibility(Permissions.getVisibility("PERM_VISUALIZAR_LUCRO"));

        // Read once when the dialog is built; it is false when the preference is absent.
        flexPermitted = Prefs.getBoolean("flex", false);
    }

    /**
     * The loader thread is started and the dialog shown first; only then is the grade dialog
     * opened on top, when the product uses grades and the caller asked for the grades first.
     */
    public void show() {
        new Thread(new TitleLoader(this)).start();
        dialog.show();

        // Abre a grade imediatamente ao exibir, quando solicitado
        if (item.order.hasGrid && showGridFirst) {
            openGrid();
        }
    }

    /**
     * Grade options are loaded from the database only when item.extras is empty; if the product
     * still has none, a long toast is shown and no dialog opens. On confirmation the chosen
     * entries replace item.grades, numbered from 1 in order, and their summed quantity goes
     * through ProductValueListener as if typed on the quantity field, after which the fields are
     * rebound. Example: entries of 2 and 3 give grade lines numbered 1 and 2 and a quantity of 5.
     */
    public void openGrid() {
        DatabaseHelper db = DatabaseHelper.getInstance(activity);

        // Carrega as opções de grade somente se ainda não foram carregadas
        if (item.extras.size() == 0) {
            // recarrega as opções de grade do produto
            item.extras = db.loadProductGrades(item.order.id);

            if (item.extras.size() == 0) {
                Toast.makeText(activity, VMApp.getResString(R.string.o_cadastro_do_produto_esta_definido_com_grade_mas_nenhuma_grade_foi_cadastrada_nele),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        GradeDialog dialog = new GradeDialog(activity, item, item.extras, item.grades, new GradeSelectionListener() {
            @Override
            public void onGradeSelected(List<ValueEntry> entries) {
                // The confirmed quantities replace the item's grade lines, and their sum becomes
                // the item quantity, recalculated as if typed on the numpad.
                item.grades.clear();
                double total = 0;
                for (ValueEntry entry : entries) {
                    OrderGrade grade = new OrderGrade();
                    grade.matGradeId = entry.idrecord;
                    grade.materialId = item.order.id;
                    grade.itemName = entry.label;
                    grade.quantity = entry.value;
                    grade.order = item.grades.size() + 1;
                    item.grades.add(grade);
                    total += entry.value;
                }
                new ProductValueListener(ProductItemDialog.this, qtyText).onValue(total);
                bindFields();
            }
        });

        dialog.dialog.show();

        // Associa a ação de confirmar ao botão positivo
        dialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(dialog.confirmClickListener);
    }

    /**
     * True only when the sale has a company, is a pending order type, the company's credit limit
     * is above zero and the license is not free. Example: a credit limit of 0 hides the credit
     * panel even on a license that is not free.
     */
    public boolean isFlexEnabled() {
        return sale.company != null && sale.isOrderTypePending() && sale.getCompany().creditLimit > 0
                && flexEnabled;
    }

    public OnClickListener gradeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item.order.hasGrid) {
                openGrid();
            }
        }
    };

    public OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final OrderItem3 valor = item;

            // Avisa quando não há saldo no limite de crédito
            if (isFlexEnabled() && flexCalc.excess < 0) {
                AppUtils.showMessage(activity, VMApp.getResString(R.string.sem_saldo_no_limite_de_credito));
            }
            // Pede confirmação antes de salvar um item com valor zero
            if (valor.finalValue == 0) {
                // The prompt appears unless this preference has been turned off, and an absent
                // preference counts as true. The listener returns early here and leaves what
                // happens next to the ZeroValueConfirm submit callback.
                if (Prefs.getBoolean("alertar_valor_zero_item_venda", true)) {
                    final ConfirmCheckDialog d = new ConfirmCheckDialog(activity);

                    d.messageView.setText(VMApp.getResString(R.string.atencao_o_valor_do_item_e_zero));
                    d.checkBox.setText(VMApp.getResString(R.string.nao_alertar_novamente));
                    d.setSubmitEnabled(true);
                    d.submitButton.setText(VMApp.getResString(R.string.continuar));
                    d.setCheckVisible(true);
                    d.setChecked(false);
                    // The checkbox starts unchecked and is not required, so the user may continue
                    // without ticking it.
                    d.setRequireCheck(false);
                    d.submitCallback = new ZeroValueConfirm(ProductItemDialog.this, valor);
                    d.dialog.show();
                    return;
                }
            }
            if (callback != null)
                callback.onAttachmentReady(valor);
            dialog.dismiss();
        }
    };

    public OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only an item already in the sale is restored from the snapshot; for any other item
            // the dialog just closes.
            if (sale.items.contains(item)) {
                // Reverte as alterações feitas no item
                item.copyFrom(itemCopy);

                // Runs after copyFrom, so the sale is recalculated from the restored item values.
                sale.recalculate();
            }
            dialog.dismiss();
        }
    };

    public OnClickListener fieldClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // For a product with grades the quantity is the sum of the grade lines, so tapping
            // quantity opens the grade dialog instead of a numpad.
            if (item.order.hasGrid && v.getId() == id.edt_prod_qtde) {
                openGrid();
                return;
            }
            // Considera e bloqueia o acesso de acordo com as permissões liberadas
            if (Customer.getInstance().hasAgent()) {
                if (v.getId() == id.edt_prod_vlr_unit
                        && !Permissions.isAllowed("PERMITE_ALTERAR_VLR_UNIT_VENDA")) {
                    Toast.makeText(activity, VMApp.getResString(R.string.opcao_bloqueada_peca_para_o_gerente_a_liberacao_do_acesso_caso_for_necessario), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((v.getId() == id.edt_prod_perc_desc || v.getId() == id.edt_prod_vlr_desc)
                        && !Permissions.isAllowed("PERM_DESCONTO_VENDA")) {
                    Toast.makeText(activity, VMApp.getResString(R.string.opcao_bloqueada_peca_para_o_gerente_a_liberacao_do_acesso_caso_for_necessario), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if (v.getId() == id.edt_prod_vlr_unit
                    && !Prefs.getBoolean("permissao_permite_alterar_vlr_unit_venda_2", true)) {
                // Exibe o aviso e cancela se o usuario não tiver a permissão
                Toast.makeText(activity, VMApp.getResString(R.string.opcao_bloqueada_peca_para_o_gerente_a_liberacao_do_acesso_caso_for_necessario), Toast.LENGTH_SHORT).show();
                return;
            }
            // For the four editable fields the numpad starts from the item's current value, and
            // the listener receives the tapped view along with this dialog.
            if (v.getId() != id.txt_prod_vlr_total) {
                double value = 0;

                if (v.getId() == id.edt_prod_qtde)
                    value = item.quantity;
                else if (v.getId() == id.edt_prod_vlr_unit)
                    value = item.unitPrice;
                else if (v.getId() == id.edt_prod_perc_desc)
                    value = item.discountPercent;
                else if (v.getId() == id.edt_prod_vlr_desc)
                    value = item.discountValue;

                NumpadDialog numpad = new NumpadDialog(activity, new ProductValueListener(ProductItemDialog.this, v));
                numpad.setValue(value);
                numpad.dialog.show();
            }
        }
    };

    /**
     * Hands the given item, which need not be this.item, to the callback when one is set, then
     * closes the dialog.
     */
    public void confirmItem(OrderItem3 item) {
        if (callback != null) {
            callback.onAttachmentReady(item);
        }
        dialog.dismiss();
    }

    /**
     * Redraws every panel from the current item, the sale, the other items and the last sale;
     * besides writing to views it sets the credit check's inputs and runs it. It runs again after
     * each grade confirmation.
     */
    public void bindFields() {
        if (isFlexEnabled()) {
            creditLimitText.setText(AppUtils.formatDecimal(sale.getCompany().creditLimit));

            // Recarrega os valores do painel de limite de credito
            double limiteCredito = 0;

            if (isFlexEnabled()) {
                final Totals totals = new Totals();

                // Credit use counts the final values of the other items plus the sale total.
                // Example: other items of 100 and 50 with a sale total of 300 give an order value
                // of 450 for the check, and the check's excess becomes the shown balance.
                if (otherItems != null) {
                    // Acumula a soma dos itens importados, para serem considerados no limite de credito
                    for (OrderItem3 otherItem : otherItems) {
                        totals.total = DecimalMath.sum(totals.total, otherItem.finalValue);
                    }
                }
                // Calcula o saldo do limite de crédito da empresa
                flexCalc.customerId = sale.companyId;
                flexCalc.orderValue = DecimalMath.sum(totals.total, sale.totalValue);
                flexCalc.check();
                limiteCredito = flexCalc.excess;
            }
            creditBalanceText.setText(AppUtils.formatDecimal(limiteCredito));

            creditBalanceText.setText(AppUtils.formatDecimal(limiteCredito));
            // A negative balance gets the negative flex border; zero or more gets the positive
            // one.
            creditBalanceText.setBackgroundResource(limiteCredito < 0
                    ? R.drawable.border_ui_flex_negativo : R.drawable.border_ui_flex_positivo);
        }

        // Informações do produto
        final File thumb = Attachment.thumbnailFileFor(item.order.defaultImageId);

        // The product image is loaded only when a thumbnail file exists on disk; otherwise the
        // badge keeps whatever it already shows.
        if (thumb.exists())
            com.squareup.picasso.Picasso.get().load(thumb)
                    .into(productBadge, null);
        referenceText.setText(item.order.reference);
        descriptionText.setText(item.order.description);
        otherText.setText(item.order.technicalData);
        stockText.setText(AppUtils.formatWithPattern(item.order.realStock, "#,###,##0.####"));

        // Exibe as grades selecionadas
        if (item.grades != null) {
            gradeText.setText(Grade.joinItems(item.grades));
        }
        // Valores do item
        qtyText.setText(AppUtils.formatWithPattern(item.quantity, "#,###,##0.####"));
        unitPriceText.setText(AppUtils.formatNumber(item.unitPrice, AppUtils.getPriceDecimals()));
        grossValueText.setText(AppUtils.formatWithPattern(item.grossValue, "###,##0.00"));
        discountPercentText.setText(AppUtils.formatWithPattern(item.discountPercent, "###,##0.00"));
        discountValueText.setText(AppUtils.formatWithPattern(item.discountValue, "###,##0.00"));
        totalText.setText(AppUtils.formatWithPattern(item.totalValue, "###,##0.00"));
        unitCostText.setText(AppUtils.formatWithPattern(item.unitCost, "#,###,##0.00"));
        costValueText.setText(AppUtils.formatWithPattern(item.totalCost, "#,###,##0.00"));
        // Percentages show up to two optional decimals followed by a percent sign added through
        // the %% in the format string.
        profitPercentText.setText(String.format("%s%%", AppUtils.formatWithPattern(item.profitPercent, "###,##0.##")));
        profitValueText.setText(AppUtils.formatWithPattern(item.profitValue, "#,###,##0.00"));
        commissionPercentText.setText(String.format("%s%%", AppUtils.formatWithPattern(item.commissionPercent, "###,##0.##")));
        commissionValueText.setText(AppUtils.formatWithPattern(item.commissionValue, "#,###,##0.00"));
        flexValueText.setText(AppUtils.formatWithPattern(item.flexValue, "#,###,##0.00"));
        notesEdit.setText(item.note);
        internalNotesEdit.setText(item.internalNote);
        // Negative profit gets the negative flex border; otherwise the background is cleared.
        profitValueText.setBackgroundResource(item.profitValue < 0 ? R.drawable.border_ui_flex_negativo : android.R.color.transparent);
        flexValueText.setBackgroundResource(FlexHelper.backgroundResForValue(item.flexValue));
        // Aplica o cálculo do pedido
        double saleProfit = 0, saleCost = 0, saleCommission = 0;

        // The order-wide figures add the other items' profit, cost and commission to the sale's
        // own values.
        if (otherItems != null) {
            // Acumula os valores dos demais itens do pedido
            for (OrderItem3 otherItem : otherItems) {
                saleProfit += otherItem.profitValue;
                saleCost += otherItem.totalCost;
                saleCommission += otherItem.commissionValue;
            }
        }
        saleProfit += sale.profitValue;

        // Atualiza o percentual de lucro conforme o valor calculado
        double profitPercent = 100;

        // The profit percent is taken over cost: total profit times 100, divided by the sale cost
        // plus the other items' cost, rounded to two places, and 100 when the sale cost is zero.
        // Example: a profit of 50 with costs of 150 and 50 gives 25.
        if (sale.costValue != 0)
            profitPercent = AppUtils.round((saleProfit * 100) / (sale.costValue + saleCost), 2);
        orderProfitPercentText.setText(String.format("%s%%", AppUtils.formatWithPattern(profitPercent, "###,##0.##")));
        orderProfitValueText.setText(AppUtils.formatWithPattern(saleProfit, "#,###,##0.00"));
        orderCommissionValueText.setText(AppUtils.formatWithPattern(saleCommission + sale.commissionValue, "#,###,##0.00"));
        orderFlexValueText.setText(AppUtils.formatWithPattern(getOrderFlexValue(), "#,###,##0.00"));
        orderProfitValueText.setBackgroundResource(saleProfit < 0 ? R.drawable.border_ui_flex_negativo : android.R.color.transparent);
        orderFlexValueText.setBackgroundResource(FlexHelper.backgroundResForValue(getOrderFlexValue()));
        flexBalanceText.setText(AppUtils.formatWithPattern(getFlexBalance(), "#,###,##0.00"));
        flexBalanceText.setBackgroundResource(FlexHelper.backgroundResForValue(getFlexBalance()));

        // Exactly one of the no-sales alert and the history panel is visible; INVISIBLE keeps the
        // hidden one's space in the layout.
        noSalesAlertView.setVisibility(lastSaleItem == null ? View.VISIBLE : View.INVISIBLE);
        salesHistoryView.setVisibility(lastSaleItem != null ? View.VISIBLE : View.INVISIBLE);

        if (lastSaleItem != null) {
            // The number, date and days-since fields are filled only when the last sale order is
            // known; the price, quantity and discount come from the last sale item alone.
            if (lastSale != null) {
                lastSaleNumberText.setText(lastSale.orderNumber);
                lastSaleDateText.setText(lastSale.orderDate.toDisplayString());

                // Days are counted from the last sale date to the start of today, and the label is
                // chosen for that count.
                final long daysDiff = AppUtils2.daysBetween(lastSale.orderDate.date, AppDate.startOfToday());

                lastSaleDaysText.setText(String.format(Locale.US, "%d %s", daysDiff, AppUtils.getDayLabel(daysDiff)));
            }
            lastSaleUnitPriceText.setText(AppUtils.formatNumber(lastSaleItem.unitPrice, AppUtils.getPriceDecimals()));
            lastSaleQtyText.setText(AppUtils.formatWithPattern(lastSaleItem.quantity, "#,###,##0.####"));
            lastSaleDiscountText.setText(AppUtils.formatWithPattern(lastSaleItem.discountValue, "###,##0.00"));
        }
    }

    /**
     * Calcula o valor de flex do pedido inteiro
     */
    public double getOrderFlexValue() {
        // Sum of the other items' flex values plus the sale's own. Example: other items at 5 and
        // -2 with a sale value of 3 give 6.
        double value = 0;

        if (otherItems != null) {
            for (OrderItem3 item : otherItems) {
                value += item.flexValue;
            }
        }
        return value + sale.flexValue;
    }

    /**
     * Calcula o saldo total de flex
     */
    public double getFlexBalance() {
        // The same sum as getOrderFlexValue with baseValue added; with a baseValue of 10 and the
        // numbers above, the result is 16.
        double value = 0;

        if (otherItems != null) {
            for (OrderItem3 item : otherItems) {
                value += item.flexValue;
            }
        }
        return baseValue + sale.flexValue + value;
    }

    /**
     * Mutable holder for the running total that bindFields builds with DecimalMath while summing
     * the other items' final values.
     */
    public class Totals {

        public double total;
    }
}
