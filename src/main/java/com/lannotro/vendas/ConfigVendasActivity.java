/*
 * Builds a settings list of sales options and reacts when the user picks or edits one. onCreate
 * adds each option item to a ConfigAdapter in display order. It fills each item's currentValue
 * from loadValue right after adding it. A row click either resets the NRO_PEDIDO sequence from the
 * largest order number in the pedidos table, or calls the item's own editValue. Edits come back
 * through onValueSet, which updates the sequence when the next order number is typed by hand and
 * then redraws the list.
 */
package com.lannotro.vendas;

import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.ui.BottomNotice;
import app.sales.ui.ConfigAdapter;
import app.sales.ui.EntryListPreference;
import app.sales.ui.PropertyItem;
import app.sales.ui.SimpleField;
import app.sales.ui.TextItem;
import app.sales.ui.ValueCallback;
import app.sales.ui.ValueField;
import app.util.AppUtils;

import java.util.Locale;

/**
 * The activity is both the list's click listener and the ValueCallback that edited items report
 * to, so it keeps the list and adapter in fields.
 */
public class ConfigVendasActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, ValueCallback {

    /**
     * Kept as a field because onValueSet calls invalidateViews on it after every value change.
     */
    public ListView listView;
    /**
     * Holds the option items in the order they are added in onCreate, which is the order the rows
     * are shown.
     */
    public ConfigAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_bluetooth_activity);

        // The adapter is attached before any item is added. Items are then appended one by one
        // through add.
        adapter = new ConfigAdapter(this);
        listView = findViewById(R.id.lvConfig);
        listView.setAdapter(adapter);

        // A single variable reused for every item, so each add can be followed by filling that
        // item's currentValue.
        PropertyItem prop;

        // Labels for the yes/no lists, paired by position with optV: the first label goes with
        // "S", the second with "N".
        String[] optI = {getString(R.string.sim), getString(R.string.nao)};
        // Values given to every yes/no option. Their defaults below are written with these same
        // letters, "S" or "N".
        String[] optV = {"S", "N"};

        // Each EntryListPreference call passes the key, the title, the default value, the display
        // entries and the value array, in that order.
        adapter.add(prop = new EntryListPreference(this, "modelo_relatorio",
                VMApp.getStringRes(R.string.modelo_do_relatorio), "1", getResources()
                .getStringArray(R.array.mod_relatorio),
                getResources().getStringArray(R.array.mod_relatorio_values)));
        // currentValue is filled from loadValue straight after each add. Every option below
        // repeats this pair, so a new option needs both lines.
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "imprimir_parcelas_venda",
                VMApp.getStringRes(R.string.imprimir_parcelas_no_relatorio_de_venda), "S",
                optI, optV));
        prop.currentValue = prop.loadValue();

        // With extra options on, the next order number is an editable field. Otherwise it is a row
        // whose click recomputes the sequence from the pedidos table (see onItemClick).
        if (AppUtils.isExtraOptionsEnabled()) {
            // Reads the current NRO_PEDIDO sequence value through nextSequence with false. The
            // number is turned into text so it can serve as both the default and the initial value
            // of the numeric field.
            String prox_nro_pedido =
                    String.valueOf(DatabaseHelper.getInstance(this)
                            .nextSequence("NRO_PEDIDO", false));

            // The key alterar_manual_prox_nro_pedido is the case onValueSet matches.
            // TYPE_CLASS_NUMBER limits input to digits, so the entry can be parsed with
            // Integer.parseInt.
            adapter.add(prop =
                    new ValueField(this, "alterar_manual_prox_nro_pedido",
                            VMApp.getStringRes(R.string.proximo_numero_de_venda_orcamento), prox_nro_pedido,
                            prox_nro_pedido, InputType.TYPE_CLASS_NUMBER));
            prop.currentValue = prop.loadValue();
        } else {
            // The key prox_nro_pedido is the case onItemClick matches. This row is not edited
            // through editValue; clicking it runs the sequence reset.
            adapter.add(prop = new TextItem(this, 8, 0, "prox_nro_pedido",
                    VMApp.getStringRes(R.string.atualizar_proximo_numero_da_venda_orcamento), "", ""));
            prop.currentValue = prop.loadValue();
        }

        adapter.add(prop = new EntryListPreference(this, "nro_copias_pedido",
                VMApp.getStringRes(R.string.numero_de_copias),
                "1", getResources()
                .getStringArray(R.array.nro_copias_pedido_entries),
                getResources().getStringArray(R.array.nro_copias_pedido_values)));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "nro_copias_recibo",
                VMApp.getStringRes(R.string.numero_de_copias_recibo),
                "2", getResources()
                .getStringArray(R.array.nro_copias_recibo_entries),
                getResources().getStringArray(R.array.nro_copias_recibo_values)));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "ordenacao_items_relatorios",
                VMApp.getStringRes(R.string.ordem_que_serao_apresentados_os_itens_no_relatorio_do_pedido),
                "1", getResources()
                .getStringArray(R.array.ordem_itens_relatorio), getResources()
                .getStringArray(R.array.ordem_itens_relatorio_values)));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "imagens_rel_modelo_1",
                VMApp.getStringRes(R.string.exibir_imagens_na_impressao_somente_modelo_1),
                VMApp.getStringRes(R.string.s50x50), getResources()
                .getStringArray(R.array.imagens_pedido_entries), getResources()
                .getStringArray(R.array.imagens_pedido_values)));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "flex",
                VMApp.getStringRes(R.string.utiliza_flex_na_venda), "N", optI, optV));
        prop.currentValue = prop.loadValue();

        // The same string resource is passed twice, as the fourth and fifth arguments, like the
        // two matching default arguments given to the numeric fields below.
        adapter.add(prop = new BottomNotice(this, "texto_comparth_corpo",
                VMApp.getStringRes(R.string.texto_do_corpo_ao_compartilhar_a_venda), getString(R.string.prop_config_grato_pela_aquisicao_dos_produtos), getString(R.string.prop_config_grato_pela_aquisicao_dos_produtos)));
        prop.currentValue = prop.loadValue();

        // These two observation texts start empty: both their default arguments are "".
        adapter.add(prop = new BottomNotice(this, "texto_fixo_obs_venda",
                VMApp.getStringRes(R.string.texto_fixo_a_ser_inserido_nas_observacoes_da_venda),
                "", ""));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new BottomNotice(this, "texto_fixo_obs_orcamento",
                VMApp.getStringRes(R.string.texto_fixo_a_ser_inserido_nas_observacoes_do_orcamento),
                "", ""));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "alerta_estoque_negativo_2",
                VMApp.getStringRes(R.string.destaca_em_vermelho_os_produtos_quando_o_estoque_for_menor_ou_igual_a_zero),
                "S", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "permissao_permite_alterar_vlr_unit_venda_2",
                VMApp.getStringRes(R.string.permite_alterar_o_valor_unitario), "S", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "permite_desconto_venda",
                VMApp.getStringRes(R.string.permite_descontos_na_venda_orcamento), "S", optI,
                optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "alertar_valor_zero_item_venda",
                VMApp.getStringRes(R.string.alertar_valor_zero_no_item_de_venda_orcamento),
                "S", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "tipo_busca_cliente",
                VMApp.getStringRes(R.string.tipo_pesquisa_de_clientes), "1",
                getResources().getStringArray(R.array.tipo_busca_razao_entries),
                getResources().getStringArray(R.array.tipo_busca_razao_values)));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "tipo_busca_produto",
                VMApp.getStringRes(R.string.tipo_pesquisa_produtos), "2",
                getResources().getStringArray(R.array.tipo_busca_produto_entries),
                getResources().getStringArray(R.array.tipo_busca_produto_values)));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "pergunta_agendar_visita_apos_inserir_pedido_2",
                VMApp.getStringRes(R.string.pergunta_para_agendar_visita_apos_inserir_venda_orcamento),
                "S", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "pergunta_assinatura_eletr_apos_inserir_pedido_2",
                VMApp.getStringRes(R.string.pergunta_se_deseja_assinar_eletronicamente_apos_inserir_venda_orcamento),
                "S", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "pergunta_imprimir_apos_inserir_pedido_2",
                VMApp.getStringRes(R.string.pergunta_para_imprimir_apos_inserir_venda_orcamento),
                "S", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "exibir_codigo_barras_pedido",
                VMApp.getStringRes(R.string.imprimir_codigo_de_barras_do_produto_no_relatorio_modelo_1),
                "N", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "exibir_total_em_aberto_recibo",
                VMApp.getStringRes(R.string.imprimir_total_em_aberto_no_recibo), "S", optI,
                optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "usa_dt_entrega_venda",
                VMApp.getStringRes(R.string.considerar_a_data_de_entrega_da_venda_para_calcular_os_vencimentos_das_parcelas),
                "N", optI, optV));
        prop.currentValue = prop.loadValue();

        // The default "200" must also be one of the strings in limit_busca_produtos_venda_values
        // for this list.
        adapter.add(prop = new EntryListPreference(this, "limitar_busca_produtos_venda",
                VMApp.getStringRes(R.string.maximo_de_itens_a_exibir_na_busca_de_produtos_da_venda),
                "200", getResources()
                .getStringArray(R.array.limit_busca_produtos_venda_entries), getResources()
                .getStringArray(R.array.limit_busca_produtos_venda_values)));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "tipo_nome_arquivo_venda",
                VMApp.getStringRes(R.string.nome_do_arquivo_de_vendas),
                "1", getResources()
                .getStringArray(R.array.tipo_nome_arquivo_venda),
                getResources().getStringArray(R.array.tipo_nome_arquivo_venda_values)));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "imprimir_marca_produto_na_venda",
                VMApp.getStringRes(R.string.imprimir_a_marca_do_produto_no_relatorio_de_venda), "N", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "imprimir_preco_unid",
                VMApp.getStringRes(R.string.imprimir_preco_unid_no_relatorio_de_venda), "S", optI, optV));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "tipo_frete_padrao_venda",
                VMApp.getStringRes(R.string.frete_padrao_da_venda),
                "C",
                getResources().getStringArray(R.array.tipo_frete_padrao_venda_entries),
                getResources().getStringArray(R.array.tipo_frete_padrao_venda_values)));
        prop.currentValue = prop.loadValue();

        // The decimal flag lets percentages such as 2.5 be entered. The number fields without it
        // accept whole numbers only.
        adapter.add(prop = new SimpleField(this, "perc_multa", VMApp.getStringRes(R.string.percentual_de_multa),
                "2", "2", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new SimpleField(this, "perc_juros_mes",
                VMApp.getStringRes(R.string.percentual_de_juros_ao_mes),
                "1", "1", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
        prop.currentValue = prop.loadValue();

        // The validity days come from AppUtils rather than a literal. They are turned into text so
        // that number is both defaults of the field.
        String str_dias_validade = String.valueOf(AppUtils.getValidityDays());

        adapter.add(prop = new SimpleField(this, "nro_dias_validade_orcamento",
                VMApp.getStringRes(R.string.nro_de_dias_de_validade_do_orcamento), str_dias_validade, str_dias_validade, InputType.TYPE_CLASS_NUMBER));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new SimpleField(this, "valor_minimo_venda",
                VMApp.getStringRes(R.string.valor_minimo_da_venda_orcamento),
                "0", "0", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
        prop.currentValue = prop.loadValue();

        adapter.add(prop = new EntryListPreference(this, "ultimo_produto_cadastrado_no_inicio_da_venda",
                VMApp.getStringRes(R.string.ultimo_produto_cadastrado_no_inicio_da_venda), "N", optI, optV));
        prop.currentValue = prop.loadValue();

        // The click listener is set only after every item has been added.
        listView.setOnItemClickListener(this);
    }

    /**
     * The clicked item is found from its position in the adapter. Its fieldName decides between
     * the sequence reset and the generic editor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        PropertyItem item = (PropertyItem) parent.getItemAtPosition(position);
        switch (item.fieldName) {
            case "prox_nro_pedido": {
                try {
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
                    // In SQLite, adding '0' to the trimmed text makes it numeric before the cast.
                    // MAX then takes the largest order number as an integer rather than comparing
                    // text, where "9" would sort above "10".
                    final Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select max(cast('0' + trim(nro_pedido) as int)) from pedidos", null);
                    cursor.moveToFirst();
                    // The highest existing order number, for example 57.
                    final int nro = cursor.getInt(0);
                    cursor.close();
                    // The sequence is set to the highest used number, not the next one. With 57
                    // stored, the toast reports 58 as the next number.
                    dbHelper.setSequence("NRO_PEDIDO", nro);
                    // Locale.US keeps the %d format output free of locale-specific digits or
                    // grouping.
                    Toast.makeText(this, String.format(Locale.US, VMApp.getStringRes(R.string.proximo_numero_da_venda_definido_para_d), nro + 1),
                            Toast.LENGTH_SHORT).show();
                } catch (final Exception e) {
                    // ignore
                }
                break;
            }
            // Every other row, including the manual next-number field, opens its own editor. The
            // result comes back through onValueSet.
            default:
                item.editValue();
        }
    }

    /**
     * Called with the item's key and the new value once an item's editor reports a value.
     */
    @Override
    public void onValueSet(String name, Object value) {
        // Only the manual next-number key needs extra work here. For all other keys the switch
        // does nothing, and the method only redraws the list.
        switch (name) {
            case "alterar_manual_prox_nro_pedido": {
                try {
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);

                    // A null value is skipped, so the sequence is left unchanged.
                    if (value != null) {
                        // A value that is not a valid integer throws here. The catch below
                        // swallows it and the sequence is left unchanged.
                        int nro = Integer.parseInt(String.valueOf(value));

                        // Zero and negative numbers are ignored, so the sequence never gets a
                        // value below 0 from this path.
                        if (nro > 0) {
                            // The sequence holds the last used number, so it is stored one lower.
                            // If the user types 150, 149 is stored and the next order gets 150,
                            // matching the toast in onItemClick that shows the stored value plus
                            // one.
                            nro--;
                            dbHelper.setSequence("NRO_PEDIDO", nro);
                        }
                    }
                } catch (Exception ex) {
                    //ignore
                }
            }
        }

        // Runs for every key, so the rows are redrawn and show any changed value.
        listView.invalidateViews();
    }
}
