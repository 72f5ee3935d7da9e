/*
 * Shows a dashboard panel that lists bill titles for the current period. The titles are loaded on
 * a worker thread and handed to the list adapter on the UI thread. refresh reads the account
 * loader and period from appSettings plus the shared searchText, queries the titles, caps how many
 * are shown, and fills in company and account only for the shown rows. The search field, find
 * button and keyboard search action set searchText and call refresh. update reloads on
 * argument-less observer notifications while the panel is visible. Tapping a row opens a
 * settlement dialog; an order click from the adapter opens the company history dialog.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.global.R;

import app.ui2.ContaTituloAdapter;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.dialogs.BaixaTituloDialog;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ReceiptDialog;
import app.listener.ErrorListener;
import app.listener.OrderClickListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.util.AppDate;
import app.util.FinanceQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FinanView3ParcelasVencemMes extends FinanViewBase implements OrderClickListener {
  public ContaTituloAdapter adapter;
  public View showHideButton;
  public View detailsButton;
  public TextView hintNumberView;
  public ImageView findButton;
  public EditText searchField;
  /**
   * Written by searchTextWatcher on every edit and read by refresh. Typing alone never reloads the
   * list. The empty start value selects the short unfiltered list.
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

  public FinanView3ParcelasVencemMes(Context context) {
    super(context);
  }

  @Override
  public void refresh() {
    // The base refresh runs first on the calling thread. The query then runs on a new thread so
    // database work stays off the UI thread.
    super.refresh();

    final Activity a = (Activity)getContext();
    new Thread(new Runnable() {
      @Override
      public void run() {
        Context mContext = VMApp.instance.getApplicationContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);

        AccountLoader rl = appSettings.dataHost.getAccountLoader();
        MonthPeriod period = appSettings.periodHolder.getPeriod();
        // Snapshot of the search text taken when the worker starts; the query filters with this
        // copy.
        String search = searchText;

        List<Long> userIds = rl.getUserIds();
        AppDate di = period.getStartDate();
        AppDate df = period.getEndDate();
        List<Long> currencyIds = rl.getAccountIds();

        List<BillTitle> titles = FinanceQueries.listTitulosFiltered(
          dbHelper, userIds, currencyIds, di, df, search, 0L, "");

        // Without a search only the first few titles are shown
        final ArrayList<BillTitle> shownList = new ArrayList<>();
        // Without a search at most 7 rows are shown, with one up to 100. For example, 12 matching
        // titles and no search give 7 shown rows, and hidden = 12 - 7 = 5 is passed to the hint
        // view.
        int i, lim = searchText.length() == 0 ? 7 : 100;
        lim = Math.min(titles.size(), lim);
        for (i = 0; i < lim; i++) {
          shownList.add(titles.get(i));
        }
        final int hidden = titles.size() - shownList.size();

        // Company and account are looked up one row at a time, and only for rows that will be
        // displayed. This still runs on the worker thread.
        for (BillTitle title : shownList) {
          title.company = dbHelper.getEmpresa(title.companyId);
          title.account = dbHelper.getConta(title.accountId);
        }

        // The adapter and views must be touched on the UI thread, so the results are handed over
        // through runOnUiThread.
        a.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setHintNumber(hintNumberView, hidden);

            adapter.clear();
            adapter.addAll(shownList);
            adapter.notifyDataSetChanged();

            boolean fEmpty = shownList.size() == 0;
            // The empty-state view appears only when no rows came back. Otherwise it is made
            // INVISIBLE rather than GONE, so it keeps its layout space.
            emptyView.setVisibility(fEmpty ? View.VISIBLE : View.INVISIBLE);
          }
        });
      }
    }).start();
  }

  public FinanView3ParcelasVencemMes(final Context context, AttributeSet attrs) {
    super(context, attrs);

    // Panel metadata held by the base class: id 3, the localized title, the icon and the order
    // value 250.
    viewId = 3;
    title = context.getString(R.string.parcelas_a_vencer);
    iconRes = R.drawable.painel_parcelas;
    order = 250;

    // Passing this view as listener routes the adapter's order clicks to onOrderClicked.
    adapter = new ContaTituloAdapter(getContext(),this);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService
      (Activity.LAYOUT_INFLATER_SERVICE);

    // Inflating with attachToRoot true puts the layout under this view, so the findViewById calls
    // below can locate its children.
    inflater.inflate(R.layout.finan_view_3_parcelas_vencem_mes, this, true);

    showHideButton = findViewById(R.id.btnShowHide);
    detailsButton = findViewById(R.id.btnDetails);
    hintNumberView = (TextView) findViewById(R.id.txt_hint_number);

    searchField = findViewById(R.id.txt_find);
    searchField.setOnFocusChangeListener(focusChangeListener);
    searchField.addTextChangedListener(searchTextWatcher);
    searchField.setOnEditorActionListener(searchEditorActionListener);
    // The search field and find button start hidden; the search link or the find button reveals
    // them.
    searchField.setVisibility(INVISIBLE);

    View searchLink = findViewById(R.id.ll_find);
    // findButton is assigned further down, but this handler only reads it when clicked, after the
    // constructor has finished.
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
    // The hint count starts GONE. After each refresh, setHintNumber receives the number of rows
    // not shown.
    hintNumberView.setVisibility(GONE);

    emptyView = findViewById(R.id.txt_sem_dados);

    listView = (ListView) findViewById(R.id.lv_parcelas_mes);
    listView.setAdapter(adapter);
    // A tapped row opens the settlement dialog for that title's row id with the current account
    // loader and period. A position that holds no item is ignored.
    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillTitle title = (BillTitle)parent.getItemAtPosition(position);
        if (title == null) { return; }
        BaixaTituloDialog dialog = new BaixaTituloDialog(
          (Activity)FinanView3ParcelasVencemMes.this.getContext(),
          title.titleRowId,
          appSettings.dataHost.getAccountLoader(),
          appSettings.periodHolder.getPeriod(),
          new ErrorListener() {
            @Override
            public void onError(Object o) {
              ArrayList<Long> rowIds = new ArrayList<>();
              rowIds.add((Long)o);
              ReceiptDialog rcb = new ReceiptDialog((Activity) getContext(), rowIds);
              rcb.showDialog();

              appSettings.notifier.notifyObservers();
            }
          });
        dialog.dialog.show();
      }
    });
  }

  public View.OnClickListener showHideClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      toggleVisibility();
    }
  };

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
   * Three cases. If the field is visible with text, the text is cleared and the keyboard stays up;
   * the watcher empties searchText but nothing reloads. If the field is visible and empty, field
   * and button become GONE, searchText is reset and the list reloads. If the field is hidden, both
   * are shown, cleared and focused.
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
      // Only stores the text; reloading waits for the search action or the find button.
      searchText = s.toString();
    }
  };

  public TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = false;
      // Only the keyboard search action reloads and hides the keyboard. Returning true consumes
      // that action; any other action returns false and keeps its default handling.
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        refresh();
        toggleKeyboard(false);
        handled = true;
      }
      return handled;
    }
  };

  public void toggleKeyboard(final boolean fShow) {
    // The 500 ms delay lets visibility and focus changes made just before take effect before the
    // input method is called. new Handler() binds to the calling thread's Looper, so callers must
    // be on the UI thread.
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
    // Reloads only while the panel is visible and only for a null argument. Any notification that
    // carries an argument is ignored.
    if (!isVisible()) {
      return;
    }

    if (arg != null) {
      return;
    }

    refresh();
  }
}
