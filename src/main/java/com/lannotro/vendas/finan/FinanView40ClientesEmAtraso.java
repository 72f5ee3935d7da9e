/*
 * Shows a dashboard panel ranking companies with overdue titles of type 'R' by their summed open
 * balance. A raw SQL query is built and run on a worker thread, and the rows are posted to the
 * list adapter on the UI thread. refresh takes user and account ids from the account loader in
 * appSettings plus the shared searchText, groups open balances per company, reads each company
 * record, and keeps at most 100 rows. The search field, find button and keyboard search action set
 * searchText and call refresh. update reloads on argument-less notifications while visible.
 * Tapping a row starts AlertaTitulosVencimActivity2 for that company.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.AlertaTitulosVencimActivity2;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.ui2.CompanyOverdueAdapter;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.ItemAmount;
import app.dialogs.CompanyHistDialog;
import app.listener.OrderClickListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.util.AppDate;
import app.util.AppUtils;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

public class FinanView40ClientesEmAtraso extends FinanViewBase implements OrderClickListener {
  public CompanyOverdueAdapter adapter;
  public View showHideButton, detailsButton;
  public TextView hintNumberView;
  public ImageView findButton;
  public EditText searchField;
  /**
   * Set by searchTextWatcher on each edit and read only when refresh runs. An empty value means no
   * name filter is added to the query.
   */
  public String searchText = "";
  public View emptyView;
  public ListView listView;

  @Override
  public void onOrderClicked(Object order) {
    final BillTitle titulo = (BillTitle) order;
    CompanyHistDialog dialog = new CompanyHistDialog(
      (Activity)getContext(),
      titulo.companyId,
      null);

    dialog.withMode(titulo.isReceivable());
    dialog.dialog.show();
  }

  public FinanView40ClientesEmAtraso(Context context) {
    super(context);
  }

  @Override
  public void updateTitle() {
  }

  @Override
  public void refresh() {
    super.refresh();

    final Activity a = (Activity)getContext();
    new Thread(new Runnable() {
      @Override
      public void run() {
        Context mContext = VMApp.instance.getApplicationContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);

        AccountLoader rl = appSettings.dataHost.getAccountLoader();
        MonthPeriod period = appSettings.periodHolder.getPeriod();
        // Copied once at the start of the worker, so the whole query uses a single value.
        String search = searchText;
        AppDate di = period.getStartDate();
        AppDate df = period.getEndDate();

        List<Long> currenciesIds = rl.getAccountIds();
        List<Long> userIds = rl.getUserIds();
        String diString = di.toDateString();
        String dfString = df.toDateString();

        // Today is formatted as yyyy-MM-dd so it can be turned into seconds by strftime in the
        // due-date condition.
        Date today = new Date();
        String todayString = "";
        try {
          todayString = DateFormat.format("yyyy-MM-dd", today).toString();
        } catch (Exception ex) {
          // keep default
        }

        // Ids are comma-joined to fill SQL IN lists; for example, users 4 and 9 give t.idusuario
        // in (4,9).
        String sUsuarios = TextUtils.join(",", userIds);
        String sContas = TextUtils.join(",", currenciesIds);

        // Conditions are collected and joined with and: open balance above zero, status other than
        // 'CN', and tipo 'R'. The company must be active, and a null ativo counts as active. The
        // due date must be strictly before today, with both dates compared as Unix seconds through
        // strftime('%s').
        List<String> qWhere = new ArrayList<>();
        qWhere.add("t.idusuario in (" + sUsuarios + ")");
        qWhere.add("t.idconta in (" + sContas + ")");
        qWhere.add("t.vlr_saldo > 0");
        qWhere.add("t.status <> 'CN'");
        qWhere.add("t.tipo = 'R'");
        qWhere.add("ifnull(e.ativo, 'S') = 'S'");
        qWhere.add("strftime('%s', t.dt_vencim) < strftime('%s', '" + todayString + "')");

        // With a search, the escaped text is matched as a substring of either company name. In
        // String.format, %% yields a literal %, so "ab" becomes e.nome_fantasia like "%ab%" or
        // e.nome like "%ab%".
        if (search.length() > 0) {
          String escaped = CommonUtils.escapeSql(search);
          String sFind = String.format("( (e.nome_fantasia like \"%%%s%%\") or (e.nome like \"%%%s%%\"))",
            escaped, escaped);
          qWhere.add(sFind);
        }

        String
            sWhere = TextUtils.join(" and ", qWhere);

        String query = "";

        // The inner join drops titles with no matching empresas row. Balances are summed per
        // idempresa and sorted from the largest total down.
        query = query + " select\n"
          + "\tt.idempresa,\n"
          + "\tsum(t.vlr_saldo) vlr_saldo\n"
          + " from\n"
          + "  titulos t\n"
          + " join empresas e on e.idempresa = t.idempresa\n"
          + " where\n";
        query += sWhere + " group by t.idempresa\n";
        query += " order by vlr_saldo desc";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No bind arguments are used; every value is already written into the query text.
        Cursor cursor = db.rawQuery(query, new String[] {});

        ArrayList<ItemAmount> overdues = new ArrayList<>();
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            do {
              ItemAmount order = new ItemAmount();
              // Reads the company record for the row's idempresa. When none comes back, an empty
              // Company2 is used, so each ItemAmount has a non-null item for the adapter and the
              // row click.
              order.item = AppHelpers.readRecord(cursor, "idempresa", dbHelper);
              if (order.item == null) {
                order.item = new Company2();
              }

              // vlr_saldo here is the per-company sum aliased in the select, not one title's
              // balance.
              order.amount = cursor.getDouble(cursor.getColumnIndex("vlr_saldo"));
              overdues.add(order);

            } while (cursor.moveToNext());
          }
          // The cursor is closed after all rows are read; a null cursor leaves overdues empty.
          cursor.close();
        }

        final ArrayList<ItemAmount> shownList = new ArrayList<>();
        // The cap is 100 whether or not a search is active. For example, 130 companies give 100
        // rows and hidden = 30.
        int i, lim = 100;
        lim = Math.min(overdues.size(), lim);
        for (i = 0; i < lim; i++) {
          shownList.add(overdues.get(i));
        }
        final int hidden = overdues.size() - shownList.size();

        // Adapter and view changes must run on the UI thread, so the results are posted through
        // runOnUiThread.
        a.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setHintNumber(hintNumberView, hidden);

            adapter.clear();
            adapter.addAll(shownList);
            adapter.notifyDataSetChanged();

            boolean fEmpty = shownList.size() == 0;
            emptyView.setVisibility(fEmpty ? View.VISIBLE : View.INVISIBLE);
          }
        });
      }
    }).start();
  }

  public FinanView40ClientesEmAtraso(final Context context, AttributeSet attrs) {
    super(context, attrs);

    // Panel metadata held by the base class: id 40, the localized title, the icon and the order
    // value 260.
    viewId = 40;
    title = context.getString(R.string.Clientes_em_atraso);
    iconRes = R.drawable.painel_parcelas;
    order = 260;

    // Holds ItemAmount rows, each a company record with its summed overdue balance.
    adapter = new CompanyOverdueAdapter(getContext());

    LayoutInflater inflater = (LayoutInflater) context.getSystemService
      (Activity.LAYOUT_INFLATER_SERVICE);

    inflater.inflate(R.layout.finan_view_40_clientes_em_atraso, this, true);

    showHideButton = findViewById(R.id.btnShowHide);
    detailsButton = findViewById(R.id.btnDetails);
    hintNumberView = (TextView) findViewById(R.id.txt_hint_number);

    // The details button starts INVISIBLE; its click listener is attached further down regardless.
    detailsButton.setVisibility(INVISIBLE);

    searchField = findViewById(R.id.txt_find);
    searchField.setOnFocusChangeListener(focusChangeListener);
    searchField.addTextChangedListener(searchTextWatcher);
    searchField.setOnEditorActionListener(searchEditorActionListener);
    searchField.setVisibility(INVISIBLE);

    View searchLink = findViewById(R.id.ll_find);
    // findButton is assigned below, but this handler reads it only when clicked, after
    // construction.
    searchLink.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        searchField.setVisibility(VISIBLE);
        findButton.setVisibility(VISIBLE);
        searchField.requestFocus();

        toggleKeyboard(true);
      }
    });

    findButton = findViewById(R.id.btnFind);
    findButton.setOnClickListener(findClickListener);
    findButton.setVisibility(INVISIBLE);

    showHideButton.setOnClickListener(showHideClickListener);
    detailsButton.setOnClickListener(detailsClickListener);
    hintNumberView.setVisibility(GONE);

    emptyView = findViewById(R.id.txt_sem_dados);

    listView = (ListView) findViewById(R.id.lv_parcelas_mes);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's company id goes to AlertaTitulosVencimActivity2 with the account and user ids
        // as comma text, the group, and the period label, type and time. The date range runs from
        // AppDate.empty() to yesterday. These values come from dataSource and viewModel, not
        // appSettings.
        ItemAmount item = (ItemAmount) parent.getItemAtPosition(position);
        if (item == null) { return; }

        Intent intent = new Intent(getContext(), AlertaTitulosVencimActivity2.class);

        intent.putExtra("IDCONTA_COMMATEXT", AppUtils.joinIds(dataSource.getAccountLoader().getAccountIds()));
        intent.putExtra("IDSUSUARIO_COMMATEXT",AppUtils.joinIds(dataSource.getAccountLoader().getUserIds()));
        intent.putExtra("grupo", dataSource.getAccountLoader().groupId);
        intent.putExtra("title", viewModel.getPeriod().formatLabel());
        intent.putExtra("navmode", viewModel.getPeriod().periodType);
        intent.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
        intent.putExtra("idempresa", item.item.companyId);
        intent.putExtra("DT_INI", AppDate.empty().toDateString());
        intent.putExtra("DT_FIM", AppDate.yesterday().toDateString());

        ((Activity) getContext()).startActivity(intent);
      }
    });
  }

  public View.OnClickListener showHideClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      toggleVisibility();
    }
  };

  /**
   * Starts FinanTitulosPrevistoActivity2 for the current group and period with request code 1, so
   * the result goes back to the hosting activity.
   */
  public View.OnClickListener detailsClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      Activity a = (Activity) getContext();
      AccountLoader rl = appSettings.dataHost.getAccountLoader();
      MonthPeriod period = appSettings.periodHolder.getPeriod();

      Intent intent = new Intent(a, FinanTitulosPrevistoActivity2.class);
      intent.putExtra("grupo", rl.groupId);
      intent.putExtra("title", period.formatLabel());
      intent.putExtra("timeinmillis", period.getTimeMillis());
      intent.putExtra("navmode", period.periodType);

      ((Activity) getContext()).startActivityForResult(intent, 1);
    }
  };

  /**
   * Three cases. If the field is visible with text, it is cleared and the keyboard stays up, with
   * no reload. If it is visible and empty, field and button become GONE, searchText is reset and
   * the list reloads. If it is hidden, both are shown, cleared and focused.
   */
  public View.OnClickListener findClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      boolean fActive = searchField.getVisibility() == VISIBLE;
      if (fActive && searchField.length() > 0) {
        searchField.setText("");
        toggleKeyboard(true);
        return;
      }

      fActive = !fActive;
      searchField.setVisibility(fActive ? VISIBLE : GONE);
      findButton.setVisibility(fActive ? VISIBLE : GONE);

      if (fActive) {
        searchField.setText("");
        searchField.requestFocus();
      } else {
        searchText = "";
        refresh();
      }

      toggleKeyboard(fActive);
    }
  };

  public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
  };

  public TextWatcher searchTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Only stores the text; the query changes on the next refresh.
      searchText = s.toString();
    }
  };

  public TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = false;
      // Only the keyboard search action reloads and hides the keyboard. It returns true to consume
      // that action; others return false for default handling.
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        refresh();
        toggleKeyboard(false);
        handled = true;
      }
      return handled;
    }
  };

  public void toggleKeyboard(final boolean fShow) {
    // The 500 ms delay lets the preceding visibility and focus changes settle before the input
    // method is called. new Handler() uses the caller's Looper, so this must run on the UI thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) getContext().
          getSystemService(Context.INPUT_METHOD_SERVICE);

        if (fShow) {
          imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        } else {
          imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
      }
    }, 500L);
  }

  @Override
  public void update(Observable o, Object arg) {
    // Reloads only while visible and only for notifications whose argument is null.
    if (!isVisible()) {
      return;
    }

    if (arg != null) {
      return;
    }

    refresh();
  }
}
