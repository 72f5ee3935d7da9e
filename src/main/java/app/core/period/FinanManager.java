/*
 * Builds and arranges a dashboard of FinanViewBase panels inside one LinearLayout. setup stores
 * the host, period holder and container, registers each panel found by resource id, lets every
 * panel read its settings in one batched load and save, then orders the container by each panel's
 * order field. Settings live in Prefs as one JSON object per managerId, keyed by viewId text, each
 * node holding string values. jsonCache switches get and put between batch mode, when it holds
 * text, and direct Prefs access, when it is null. Panels also observe a shared Notifier for
 * broadcast commands such as hiding balances.
 */
package app.core.period;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.finan.FinanView19ReceitasEfetuadas;
import com.lannotro.vendas.finan.FinanViewBase;
import com.lannotro.vendas.global.R;

import app.sales.db.Prefs;
import app.dialogs.ListOrderDialog;
import app.listener.SortCallback;
import app.util.AppUtils;
import app.util.FileConstants;
import app.ui.AppHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanManager
{
    /**
     * Copied into each panel as dataSource at registration, so a panel registered before this is
     * assigned keeps the earlier value.
     */
    public  DataHost                  dataHost;
    public  PeriodHolder              periodHolder;
    /**
     * Every registered panel is added as an observer, so one notification reaches all of them.
     */
    public  Notifier                  notifier       = new Notifier();
    public  LinearLayout              container;
    /**
     * Keyed by viewId; iteration order is registration order until sortViews rebuilds the map in
     * display order.
     */
    public  Map<Integer, FinanViewBase> views          = new LinkedHashMap<>();
    /**
     * Selects the Prefs entry for the settings and, when 0, makes setup add the header, ad and
     * online panels.
     */
    public  int                       managerId      = 0;
    /** JSON-cache de ordem, visibilidade e demais configs por viewId. */
    public  String                    jsonCache;
    /** Lista de ids criada a partir de defaultViewOrder. */
    public  List<Integer>             orderIds;
    /** Ids de views na ordem padrão. */
    public final static int[]         defaultViewOrder = new int[]{22, 1, 18, 19, 20, 5, 6, 4};
    /** Config, arquivo json local. */
    public  String                    configFileName = "finanView.json";

    /*
     * ---------------------------------------------------------------------
     * Construtor
     * ---------------------------------------------------------------------
     */
    public FinanManager(int managerId)
    {
        // Only managerId and orderIds are set here; dataHost, periodHolder and container stay null
        // until setup.
        this.managerId = managerId;
        this.orderIds = AppUtils.toIntegerList(defaultViewOrder);
    }

    /*
     * ---------------------------------------------------------------------
     * Registrar view
     * ---------------------------------------------------------------------
     */
    public void registerView(FinanViewBase fv)
    {
        // findViewById returns null when the layout lacks that id, so panels absent from the
        // layout are skipped.
        if (fv == null)
        {
            return;
        }

        // bloco online sempre oculto
        if (fv.viewId == 55)
        {
            fv.forcedHidden = true;
        }

        // blocos 17 e 50 sempre ocultos
        if (fv.viewId == 17 || fv.viewId == 50)
        {
            fv.forcedHidden = true;
        }

        // Wires the panel to this manager and to the current host and period holder. A panel whose
        // viewId is already registered replaces the earlier one in views, while the earlier one
        // stays an observer of notifier.
        fv.appSettings = this;
        fv.dataSource = this.dataHost;
        fv.viewModel = this.periodHolder;
        // registrar para receber notificações do painel
        notifier.addObserver(fv);
        // mapeia a view pelo viewId
        views.put(fv.viewId, fv);
    }

    public void registerViewWithTitle(FinanViewBase fv)
    {
        // The despesas layout uses the same FinanView19ReceitasEfetuadas class as the receitas
        // one; it is switched to viewId 20 with the paying title, string title and icon before
        // registerView, so it is mapped and configured under 20 rather than the viewId it had.
        if (fv.getId() == R.id.finanView19DespesasEfetuadas)
        {
            FinanView19ReceitasEfetuadas fv19d = (FinanView19ReceitasEfetuadas) fv;
            fv19d.viewId = 20;
            fv19d.setTituloPagar();
            fv19d.title = VMApp.getResourceString(R.string.parcelas_pagamentos);
            fv19d.setIcon(R.drawable.painel_parc_pagar);
        }

        registerView(fv);
    }

    /*
     * ---------------------------------------------------------------------
     * Configura ordem, título página, visibilidade, etc
     * ---------------------------------------------------------------------
     */
    public void setup(Context context, LinearLayout container, DataHost dataHost, PeriodHolder viewModel, FinanCallback fc)
    {
        // Assigned before any registerView call because registration copies these values into each
        // panel.
        this.dataHost = dataHost;
        this.periodHolder = viewModel;
        this.container = container;

        // This registration sequence sets the initial order of views, which sortViews keeps for
        // panels with equal order values.
        registerView(container.findViewById(R.id.finanView50Fidelidade)); // fidelidade
        registerView(container.findViewById(R.id.finanView25Dicas)); // dicas
        registerView(container.findViewById(R.id.finanView70Destaques)); // destaques
        registerView(container.findViewById(R.id.finanViewHeaderNav));
        registerView(container.findViewById(R.id.finanView1ReceitaDesdespesaCartao));
        registerView(container.findViewById(R.id.finanView2ReceitaDesdespesaCartaoGrafico));
        registerView(container.findViewById(R.id.finanView3ParcelasVencemMes));
        registerView(container.findViewById(R.id.finanView40ClientesEmAtraso));
        registerView(container.findViewById(R.id.finanView4CatFinanceirasGrafico));
        registerView(container.findViewById(R.id.finanView5Contas));
        registerView(container.findViewById(R.id.finanView6VendasMesGrafico)); //vendas mensais grafico
        registerView(container.findViewById(R.id.finanView7Indicadores));
        registerView(container.findViewById(R.id.finanView8Pagamentos));
        registerView(container.findViewById(R.id.finanView115LembretesSlide)); // lembretes
        registerView(container.findViewById(R.id.finanView12VendasResumoGrafico)); // vendas resumo
        registerView(container.findViewById(R.id.finanView16Sonhos)); // sonhos
        registerView(container.findViewById(R.id.finanView46MetasVendas)); // metas de vendas
        registerView(container.findViewById(R.id.finanView13IndicadoresAR));
        registerView(container.findViewById(R.id.finanView14TaxasMoedas)); // taxas moedas
        registerView(container.findViewById(R.id.finanView15UltimosLancamentos)); // ultimos lançamentos
        registerView(container.findViewById(R.id.finanView9Atalhos)); // atalhos
        registerView(container.findViewById(R.id.finanView17Blocks));
        registerView(container.findViewById(R.id.finanView35Aniversarios)); // aniversariantes

        // Header, ad and online panels are registered for manager 0 only; other managers never add
        // them to views.
        if (managerId == 0)
		{
			registerView(container.findViewById(R.id.finanView65Header)); // header
			registerView(container.findViewById(R.id.finanView18AdMob)); // admob
			registerView(container.findViewById(R.id.finanView55Online));
		}

        // saude financas
        registerView(container.findViewById(R.id.finanView60SaudeFinan));

        // Both variants go through registerViewWithTitle, which reconfigures only the despesas
        // layout.
        registerViewWithTitle(container.findViewById(R.id.finanView19ReceitasEfetuadas));
        registerViewWithTitle(container.findViewById(R.id.finanView19DespesasEfetuadas)); // pagamentos efetuados
        registerView(container.findViewById(R.id.finanView20ABCGrafico));

        /*
         * ---------------------------------------------------------------------
         * Configuração inicial de cada view
         * ---------------------------------------------------------------------
         */
        loadJsonCache();

        // With jsonCache loaded, any getFlag, getConfigValue or put call made during this pass
        // works on the in-memory text, so the pass needs one Prefs read and one write.
        for (FinanViewBase view : views.values())
        {
            view.applyConfig();
            view.setupForCollapsed();
        }

        // Persists edits made during the pass and nulls jsonCache, returning later reads and
        // writes to direct Prefs access.
        saveJsonCache();

        /*
         * ---------------------------------------------------------------------
         * Ordena e renderiza as views
         * ---------------------------------------------------------------------
         */
        sortViews();
    }

    /**
     * Replaces jsonCache with the Prefs value even when a batch holds unsaved edits. When Prefs
     * has nothing, the app-private finanView.json is read whole; if it is absent or reading
     * throws, the cache becomes {} so JSON parsing still succeeds.
     */
    public void loadJsonCache()
    {
        jsonCache = Prefs.getString(getConfigKey(), "");

        if (TextUtils.isEmpty(jsonCache))
        {
            String regConfig = "{}";

            File file = new File(VMApp.instance.getApplicationContext().getFilesDir(), configFileName);
            InputStream fileInputStream = null;

            try
            {
                if (file.exists())
                {
                    fileInputStream = VMApp.instance.getApplicationContext().openFileInput(file.getName());
                }

                if (fileInputStream != null)
                {
                    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                    char[] inputBuffer = new char[fileInputStream.available()];
                    inputStreamReader.read(inputBuffer);
                    fileInputStream.close();
                    regConfig = new String(inputBuffer);
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }

            // File content is held only in memory here; it reaches Prefs on the next saveJsonCache
            // or direct put.
            jsonCache = regConfig;    // string de configuração
        }

    }

    /**
     * Ends a batch: writes the current text under getConfigKey and clears jsonCache so
     * getConfigValue and putString fall back to direct mode.
     */
    public void saveJsonCache()
    {
        Prefs.putString(getConfigKey(), jsonCache);
        jsonCache = null;
    }

    /*
     * ---------------------------------------------------------------------
     * Métodos unificados utilizados por cada view para ler e
     * gravar configurações como visibilidade, ordem, etc.
     * ---------------------------------------------------------------------
     */
    public boolean getFlag(int ref, String key, boolean def) {
        // Flags are stored as S or N; an empty value returns def, otherwise only S reads as true,
        // so stored N gives false even when def is true.
        String configValue = getConfigValue(ref, key);
        if (configValue.equals("")) {return def;}
        return configValue.equals("S");
    }

    public String getConfigKey() {
        // Each managerId gets its own Prefs entry, built from the fixed prefix followed by the id.
        return AppHelpers.newBuilderOf("finan_manager_config").append(String.valueOf(managerId)).toString();
    }

    /**
     * Outside a batch the cache is loaded just for this call and cleared in finally, so each read
     * sees the current Prefs text; inside a batch it reads the unsaved in-memory text. A missing
     * view node, a missing key or unparsable JSON all yield FileConstants.EMPTY.
     */
    public String getConfigValue(int ref, String key) {
        // Carrega cache se ainda não foi feito
        boolean nullJsonCache = (jsonCache == null);
        if (nullJsonCache) {loadJsonCache();}

        if (TextUtils.isEmpty(jsonCache)) {return FileConstants.EMPTY;}

        // Criar objeto principal
        try {
            JSONObject regCfg = new JSONObject(jsonCache);
            // Sem nó para o viewId
            if (!regCfg.has(String.valueOf(ref))) {return FileConstants.EMPTY;}

            JSONObject regNode = regCfg.getJSONObject(String.valueOf(ref));
            // Lê o valor da chave
            return AppUtils.firstNonEmpty(regNode.has(key) ? regNode.getString(key) : "", FileConstants.EMPTY);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Descarta o cache carregado só para esta leitura
            if (nullJsonCache) {jsonCache = null;}
        }
        return FileConstants.EMPTY;
    }

    /**
     * Scans each panel's current viewId field instead of using the map key; returns null when none
     * matches.
     */
    public FinanViewBase findView(int viewId) {
        for (FinanViewBase v : views.values()) {
            if (v.viewId == viewId) {return v;}
        }
        return null;
    }

    /**
     * Atualiza valor boolean de viewId-key mantendo o
     * resto das configs salvas para viewId.
     */
    public void putBoolean(int ref, String key, Boolean value) {putString(ref, key, value.booleanValue() ? "S" : "N");}

    /**
     * Stored as decimal text, e.g. 3 becomes "3".
     */
    public void putInt(int ref, String key, int value) {putString(ref, key, String.valueOf(value));}

    /**
     * Merges into the existing node for ref, so the panel's other keys survive. In batch mode only
     * jsonCache changes and saveJsonCache must follow; in direct mode the merged object goes
     * straight to Prefs, which also moves file-loaded settings into Prefs when Prefs was empty. If
     * the text fails to parse, nothing is written.
     */
    public void putString(int ref, String key, String value) {
        // Carrega cache se ainda não foi feito
        boolean nullJsonCache = (jsonCache == null);
        if (nullJsonCache) {loadJsonCache();}

        try {
            // Criar objeto principal
            JSONObject regCfg = new JSONObject(jsonCache);
            // Cria nó do viewId (se não existir)
            JSONObject regNode;
            if (regCfg.has(String.valueOf(ref))) {
                regNode = regCfg.getJSONObject(String.valueOf(ref));
            } else {
                regNode = new JSONObject();
            }

            // Atualiza ou adiciona valor
            regNode.put(key, value);
            regCfg.put(String.valueOf(ref), regNode);

            // Se não havia cache carregado, grava diretamente
            if (nullJsonCache) {
                String json = regCfg.toString();
                Prefs.putString(getConfigKey(), json);
            }
            else {jsonCache = regCfg.toString();}
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Descarta o cache carregado só para esta escrita
            if (nullJsonCache) {jsonCache = null;}
        }
    }

    /*
     * ---------------------------------------------------------------------
     * Utilitários para ordenação
     * ---------------------------------------------------------------------
     */
    public void showReorderDialog(Activity act)
    {
        // Panels marked forcedHidden are left out of the list shown for reordering, so their order
        // values stay as they were.
        List<FinanViewBase> snapshot = new ArrayList<>();
        for (FinanViewBase v : views.values()) {
            if (!v.forcedHidden) {snapshot.add(v);}
        }
        // mostra diálogo passando a lista atual e salva ao final
        ListOrderDialog dialog = new ListOrderDialog(act, snapshot, new SortCallback()
        {
            // Runs as one batch: each listed panel gets order pos + 1 in memory and ordem pos plus
            // its visibility in the settings, all written by a single save; visible panels
            // refresh.
            @Override
            public void onSort() {
                // persistir configuração
                loadJsonCache();
                for (int pos = 0; pos < snapshot.size(); pos++) {
                    FinanViewBase view = snapshot.get(pos);
                    // atualiza ordem
                    view.order = pos + 1;
                    putInt(view.viewId, "ordem", pos);
                    putBoolean(view.viewId, "visible", view.isVisible());
                    if (view.isVisible()) {view.refresh();}
                }
                saveJsonCache();
                // sortViews also places the forcedHidden panels, whose order values were not
                // touched, among the reordered ones.
                sortViews();
            }
        });
        dialog.dialogBuilder.show();
    }

    public void moveViewTo(FinanViewBase view, int newPosition)
    {
        // The view is removed first because a child can have only one parent, then inserted at
        // newPosition. Only this panel's order changes, so a later sortViews ranks it against the
        // other panels' existing order values.
        container.removeView(view);
        container.addView(view, newPosition);
        view.order = newPosition;
        view.setIsVisible(true);
        // persiste
        putInt(view.viewId, "ordem", view.order);
        // Outside a batch each put writes Prefs at once, so order and visibility are saved by two
        // separate writes.
        putBoolean(view.viewId, "visible", true);
        view.refresh();
    }

    public void moveViewToTop(FinanViewBase view)
    {
        // remove da posição atual e coloca no topo
        container.removeView(view);
        // Order 0 sorts ahead of panels reordered through the dialog, which receive order values
        // starting at 1.
        container.addView(view, 0);
        view.order = 0;
        view.setIsVisible(true);
        // persiste
        putInt(view.viewId, "ordem", view.order);
        putBoolean(view.viewId, "visible", true);
        view.refresh();
    }

    public void sortViews()
    {
        // Sorted ascending by order; Collections.sort is stable, so equal orders keep their
        // current map sequence.
        ArrayList<Map.Entry<Integer, FinanViewBase>> list = new ArrayList<>(views.entrySet());
        Collections.sort(list, new Comparator()
        {
            public int compare(Object f, Object s) {
                Map.Entry<Integer,FinanViewBase>
                        fe = (Map.Entry<Integer,FinanViewBase>) f
                        ,se = (Map.Entry<Integer,FinanViewBase>) s;
                // Subtraction gives the sign, e.g. orders 3 and 1 return 2, which puts the second
                // entry first.
                return fe.getValue().order - se.getValue().order;
            }
        });

        // recria o mapa na ordem do sort
        views.clear();

        // limpa o container
        container.removeAllViews();

        // Rebuilding views and the container from the same sorted list keeps both sequences
        // identical; removeAllViews dropped every child, so a child of container that is not in
        // views is no longer in the layout.
        for (Map.Entry<Integer, FinanViewBase> entry : list)
        {
            views.put(entry.getKey(), entry.getValue());
            // redraw
            container.addView(entry.getValue());
        }
    }

    /**
     * Observable delivers only after setChanged, so every send below sets it first; each
     * registered panel then receives the Bundle or null argument.
     */
    public class Notifier extends Observable
    {
        /**
         * Reads the hide-balance flag only from command 1 bundles; any other command, or a command
         * 1 bundle without the flag, yields false.
         */
        public boolean isBalanceHidden(Object data)
        {
            Bundle b = (Bundle) data;
            int cmd = b.getInt("CMD", 0);
            if (cmd == 1)
            {
                return b.getBoolean("OCULTAR_SALDO", false);
            }
            return false;
        }

        /**
         * Packs command 1 with the flag in the form isBalanceHidden decodes.
         */
        public void sendBalanceHidden(boolean balanceHidden)
        {
            Bundle b = new Bundle();
            b.putInt("CMD", 1);
            b.putBoolean("OCULTAR_SALDO", balanceHidden);

            setChanged();
            super.notifyObservers(b);
        }

        @Override
        public void notifyObservers()
        {
            // Overridden so plain calls also reach observers without a separate setChanged call.
            setChanged();
            super.notifyObservers();
        }

        @Override
        public void notifyObservers(Object data)
        {
            setChanged();
            super.notifyObservers(data);
        }
    }
}
