/*
 * Builds a horizontally scrolling row of reminder cards for the finance panel: items due today,
 * items due this week, credit-card amounts, birthdays, and a placeholder card shown when none of
 * the others is visible. The constructor inflates each card, stores it in a SlideRegistry,
 * subscribes it to the registry's ChangeNotifier and adds the cards to the container in that same
 * order. refresh() calls loadData() on every card. The due, card and birthday cards query the
 * database on a new background thread, then update their views on the UI thread, set their own
 * visibility and notify the registry. Of all the cards, only EmptySlide overrides update(), so
 * each notification makes it re-check whether any other card is visible.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.AlertaTitulosVencimActivity2;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.core.period.AccountLoader;
import app.core.period.BirthdayClickListener;
import app.core.period.CardsClickListener;
import app.core.period.MonthPeriod;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BirthdayDate;
import app.util.FileConstants;
import app.util.FinanceQueries;
import app.util.LineItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FinanView115LembretesSlide extends FinanViewBase {
    public LinearLayout container;
    public SlideRegistry registry;

    /**
     * One shared listener wired to the show/hide button of every card, so any card's button
     * toggles the whole panel through the base class.
     */
    public View.OnClickListener showHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleVisibility();
        }
    };

    /**
     * Loads the cards in registry order, so EmptySlide first judges the current visibilities. The
     * other loads finish later on their own threads, and each one notifies the registry, which
     * makes EmptySlide re-evaluate as each result arrives.
     */
    @Override
    public void refresh() {
        super.refresh();
        for( ReminderSlideBase slide : registry.slides) {
            slide.loadData();
        }
    }




    /**
     * Observer callback. Hidden panels skip the work entirely, and a notification that carries an
     * argument is ignored, so only argument-less notifications reload the cards.
     */
    @Override
    public void update(Observable observable, Object o) {
        if(!isVisible()) return;
        if(o != null) return;                   // only plain change notifications trigger a refresh
        refresh();
    }

    public FinanView115LembretesSlide(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the panel metadata (id 115, title, icon, order 20) and builds the
     * cards. Slide types are 1 for empty, 2 for today, 3 for week, 4 for cards and 5 for
     * birthdays. EmptySlide and isUrgent() tell cards apart by these numbers, so each type must
     * stay unique.
     */
    public FinanView115LembretesSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewId = 115;
        this.title = context.getString(R.string.lembretes);
        this.iconRes = R.drawable.painel_lembrete;
        this.order = 20;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.finan_view_115_lembretes_slide, this, true);

        HorizontalScrollView scroll = findViewById(R.id.llScroll);
        container = findViewById(R.id.llHoder);

        registry = new SlideRegistry(this);

        // Each card needs its registry reference before any loadData() runs, because every loader
        // reaches the data source and the notifier through registry.
        ReminderSlideBase emptySlide = new EmptySlide(getContext());
        registry.slides.add(emptySlide);
        emptySlide.registry = registry;
        registry.changes.addObserver(emptySlide);

        ReminderSlideBase cardsSlide = new CardsSlide(getContext(), 4);
        registry.slides.add(cardsSlide);
        cardsSlide.registry = registry;
        registry.changes.addObserver(cardsSlide);

        ReminderSlideBase birthdaySlide = new BirthdaySlide(getContext(), 5);
        registry.slides.add(birthdaySlide);
        birthdaySlide.registry = registry;
        registry.changes.addObserver(birthdaySlide);

        ReminderSlideBase todaySlide = new TodaySlide(container, getContext(), 2);
        registry.slides.add(todaySlide);
        todaySlide.registry = registry;
        registry.changes.addObserver(todaySlide);

        ReminderSlideBase weekSlide = new WeekSlide(container, getContext(), 3);
        registry.slides.add(weekSlide);
        weekSlide.registry = registry;
        registry.changes.addObserver(weekSlide);

        // Cards are added to the container in list order: empty, cards, birthdays, today, week.
        for(ReminderSlideBase slide : registry.slides ) {
            container.addView(slide.view);
        }
    }

    /** tracks all existing slides and notifies them of changes */
    public class SlideRegistry {
        /**
         * Insertion order here decides both the load order in refresh() and the display order in
         * the container.
         */
        public List<ReminderSlideBase> slides = new ArrayList<>();
        /**
         * All five cards observe this notifier. Loaders call notifyObservers() after changing a
         * card's visibility.
         */
        public ChangeNotifier changes = new ChangeNotifier();
        /**
         * Gives the background loaders access to the host's data source and its AccountLoader.
         */
        public FinanViewBase host;

        public SlideRegistry(FinanViewBase host) {
            this.host = host;
        }
    }

    /** Base class for reminder slides
     *  Contains references to the view it handles and a method to reload its data */
    public class ReminderSlideBase implements Observer {
        /**
         * Assigned by the outer constructor after construction, so it is null while the subclass
         * constructors run.
         */
        public SlideRegistry registry;
        public View view;
        /**
         * Identifies the card kind. EmptySlide uses it to skip itself, and isUrgent() and
         * DetailsClickListener use it to choose behaviour.
         */
        public int slideType;

        public ReminderSlideBase(int slideType) {
            this.slideType = slideType;
        }

        /**
         * Default does nothing. Subclasses load asynchronously and set view visibility when done.
         */
        public void loadData(){}

        /**
         * Default ignores change notifications. Only EmptySlide overrides it.
         */
        @Override
        public void update(Observable observable, Object o) {}
    }

    /** This slide is shown or hidden according to the visibility of the other slides
     */
    public class EmptySlide extends ReminderSlideBase {

        public EmptySlide(Context context) {
            super(1);
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.finan_view_11_lembretes_vazio, null, false);
            view.findViewById(R.id.btnShowHide).setOnClickListener(showHideListener);
        }

        /**
         * Makes the placeholder visible only when every other card is hidden. For example, if only
         * the week card is VISIBLE, hideSelf becomes true and this view goes GONE. The result runs
         * on the UI thread, but it reflects only what the asynchronous loads have finished so far.
         */
        @Override
        public void loadData() {
            boolean hideSelf = false;
            for(ReminderSlideBase slide : registry.slides) {
                // Comparison is by type number, so another card sharing type 1 would also be
                // skipped.
                if(slide.slideType == slideType) continue; //don't check with self
                hideSelf = hideSelf || slide.view.getVisibility() == View.VISIBLE;
            }
            view.setVisibility( hideSelf ? GONE : VISIBLE);
            container.invalidate();
        }

        @Override
        public void update(Observable observable, Object o) {
            loadData();
        }
    }

    /** Base class and structure for displaying titles due today or this week
     */
    public class DueSlideBase extends ReminderSlideBase {
        /**
         * The same DateRange object is handed to the DetailsClickListener below. Subclasses fill
         * start and end after this constructor returns, and the listener still sees those values
         * because it holds the reference, not a copy.
         */
        public DateRange dates = new DateRange();

        /**
         * isUrgent() already works here because super(slideType) has set the type. Type 2 gets the
         * first background colour, every other type the second. The card starts hidden until a
         * load finds items.
         */
        public DueSlideBase(Context context, int slideType) {
            super(slideType);
            view = ((Activity)context).getLayoutInflater().inflate(R.layout.finan_view_11_lembretes_hoje,null,false);
            view.findViewById(R.id.btnDetails).setOnClickListener(new DetailsClickListener(dates,slideType));
            view.findViewById(R.id.btnShowHide).setOnClickListener(showHideListener);
            ((CardView)view.findViewById(R.id.card_view)).setCardBackgroundColor(Color.parseColor(isUrgent() ? "#ffcdd2" : "#f1f8e9"));
            view.setVisibility(GONE);
        }

        /**
         * Runs the queries on a new thread for each call. The view's context is cast to Activity
         * so the result can be posted back with runOnUiThread.
         */
        @Override
        public void loadData() {
            Activity context = (Activity) view.getContext();
            new Thread(new DueLoader(dates.start, dates.end,context)).start();
        }


        /**
         * Only the today card (type 2) counts as urgent. This drives its colours, drawable and
         * message strings.
         */
        public boolean isUrgent() {
            return  slideType == 2;
        }

        public class DueLoader implements Runnable {
            public AppDate start, end;
            public final Activity activity;
            /**
             * Results written on the background thread and read later by the UI-thread runnable.
             * They are not reset between runs, but each loadData() creates a new DueLoader.
             */
            public LineItem payable, receivable, otherProfiles;

            public DueLoader(AppDate start, AppDate end, Activity activity) {
                this.start = start;
                this.end = end;
                this.activity = activity;

                // Pre-created so the UI step can read otherProfiles.quantity even when the current
                // profile is selected and the other-profile query never runs.
                otherProfiles = new LineItem();
            }

            @Override
            public void run() {
                DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                // User and account id lists are taken before reload() is called on the
                // AccountLoader.
                List<Long> idlist = registry.host.dataSource.getAccountLoader().getUserIds();
                List<Long> catlist = registry.host.dataSource.getAccountLoader().getAccountIds();
                registry.host.dataSource.getAccountLoader().reload();

                // "P" and "R" select payable and receivable titles within [start, end]. The card's
                // item count is the sum of both quantities, for example 2 payable plus 1
                // receivable gives 3.
                payable = FinanceQueries.queryTitulosSaldoTotais(db, idlist, catlist, "P", start, end);
                receivable = FinanceQueries.queryTitulosSaldoTotais(db, idlist, catlist, "R", start, end);
                final int totalItems = payable.quantity + receivable.quantity;

                // When another profile is active, the titles of the other profiles' accounts are
                // queried with an empty type filter. They are counted separately from the current
                // totals.
                if (!registry.host.dataSource.getAccountLoader().isCurrentProfile())
                    otherProfiles = FinanceQueries.queryTitulosSaldoTotais(db, idlist, registry.host.dataSource.getAccountLoader().getOtherProfileIds(),
                            "", start, end);

                // totalItems is passed through the DueUpdater constructor because the anonymous
                // subclass needs it as its final count field.
                activity.runOnUiThread(new DueUpdater(totalItems) {
                    @Override
                    public void run() {
                        // Texts are filled only when there is something to show. Otherwise the
                        // views keep their previous text and the card is hidden below.
                        if (count > 0 || otherProfiles.quantity > 0) {
                            TextView txt_msg      = view.findViewById(R.id.txt_msg_titulos);
                            TextView txt_pagar    = view.findViewById(R.id.txt_tit_pagar);
                            TextView txt_receber  = view.findViewById(R.id.txt_tit_receber);
                            View backgound_layout = view.findViewById(R.id.dinBackground);
                            TextView msg_outrosPerfis = view.findViewById(R.id.txt_msg_outros_perfis);

                            backgound_layout.setBackgroundResource(isUrgent() ? R.drawable.finan_urgente : R.drawable.alerta_finan);

                            // Each line is shown only when its own quantity is positive, so a card
                            // with only receivables hides the payable line.
                            txt_pagar.setVisibility(payable.quantity > 0 ? VISIBLE : GONE);
                            txt_receber.setVisibility(receivable.quantity > 0 ? VISIBLE : GONE);

                            // The message takes two plural-formatted arguments, both chosen by
                            // count: the instalment phrase and the verb. With count 1 both use the
                            // singular forms.
                            String msg = FinanView115LembretesSlide.this.getContext().getString(isUrgent() ? R.string.s_s_hoje : R.string.s_s_esta_semana);
                            msg = String.format(msg,
                                    VMApp.getQuantityString2(R.plurals.qtde_parcelas, count, count)
                                    , VMApp.getQuantityString2(R.plurals.vencem, count, count)
                            );
                            txt_msg.setText(msg);

                            msg = FinanView115LembretesSlide.this.getContext().getString(R.string.s_a_pagar);
                            // The payable amount is passed through Math.abs before formatting, so
                            // a negatively signed total is shown as a positive value. The
                            // receivable amount below is formatted as it is.
                            msg = String.format(msg,
                                    AppUtils.formatCurrency(Math.abs(payable.amount))
                            );
                            txt_pagar.setText(msg);

                            msg = FinanView115LembretesSlide.this.getContext().getString(R.string.s_a_receber);
                            msg = String.format(msg,
                                    AppUtils.formatCurrency(receivable.amount)
                            );
                            txt_receber.setText(msg);

                            // The other-profiles line appears only when another profile is active
                            // and those profiles have items due.
                            msg_outrosPerfis.setVisibility(!registry.host.dataSource.getAccountLoader().isCurrentProfile() && otherProfiles.quantity > 0 ? VISIBLE : GONE);
                            if( ! registry.host.dataSource.getAccountLoader().isCurrentProfile() ) {
                                msg = FinanView115LembretesSlide.this.getContext().getString(
                                        isUrgent() ? R.string.s_s_hoje_em_outros_perfis : R.string.s_s_esta_semana_em_outros_perfis
                                );
                                msg = String.format(msg,
                                        VMApp.getQuantityString2(R.plurals.qtde_parcelas, otherProfiles.quantity, otherProfiles.quantity),
                                        VMApp.getQuantityString2(R.plurals.vencem, otherProfiles.quantity, otherProfiles.quantity)
                                );
                                msg_outrosPerfis.setText(msg);
                            }
                        }

                        // Visibility depends on both counts. For example, 0 current items and 2 in
                        // other profiles still shows the card, with only the other-profiles line
                        // filled.
                        int totalCount = count + otherProfiles.quantity;
                        view.setVisibility( totalCount > 0 ? VISIBLE : GONE );
                        container.invalidate();

                        // Sent after the visibility change so EmptySlide re-checks against the
                        // updated state.
                        registry.changes.notifyObservers();
                    }
                });
            }
        }

        /**
         * Carries the item count into the UI-thread runnable. Its own run() is empty and is
         * overridden at the call site.
         */
        public class DueUpdater implements Runnable {
            public final int count;
            public DueUpdater(int count) {
                this.count = count;
            }

            @Override
            public void run() {
            }
        }
    }

    /** Displays titles due today */
    public class TodaySlide extends DueSlideBase {
        /**
         * Both start and end are set to today's date, so the queries cover a single day.
         */
        public TodaySlide(ViewGroup container, Context context, int slideType) {
            super(context, slideType);
            dates.start = new AppDate();
            dates.end = new AppDate();
        }
    }

    /** displays titles due within the current week
     */
    public class WeekSlide extends DueSlideBase {
        /**
         * Covers the week returned by AppUtils2's startOfWeek and endOfWeek. These values are
         * fixed when the card is built, not on each refresh.
         */
        public WeekSlide(ViewGroup container, Context context, int slideType) {
            super(context, slideType);
            dates.start = AppUtils2.startOfWeek();
            dates.end = AppUtils2.endOfWeek();
        }
    }

    /** shows the amounts to be paid on credit cards */
    public class CardsSlide extends ReminderSlideBase {
        /**
         * Set at construction to the current week. The loader reads it to decide which cards close
         * inside the range.
         */
        public DateRange dates;

        public CardsSlide(Context context, int slideType) {
            super(slideType);

            dates = new DateRange();
            dates.start = AppUtils2.startOfWeek();
            dates.end = AppUtils2.endOfWeek();

            view = ((Activity) context).getLayoutInflater().inflate(R.layout.finan_view_11_lembretes_cartoes,null,false);
            // The details listener receives this card and the panel, so it can read the card's
            // date range.
            view.findViewById(R.id.btnDetails).setOnClickListener(new CardsClickListener(this, FinanView115LembretesSlide.this));

            view.findViewById(R.id.btnShowHide).setOnClickListener(showHideListener);
            view.setVisibility(GONE);
        }

        @Override
        public void loadData() {
            Activity context = (Activity) view.getContext();

            new Thread(new CardsLoader(this, context)).start();
        }

        public class CardsLoader implements Runnable {
            /**
             * Running sums filled on the background thread. They start at zero for each new
             * loader, because each loadData() creates a fresh CardsLoader.
             */
            public double cardsTotal, otherProfilesTotal;

            public final Activity activity;
            public final CardsSlide cardsSlide;

            public CardsLoader(CardsSlide cardsSlide, Activity activity) {
                this.cardsSlide = cardsSlide;
                 this.activity = activity;
            }

            @Override
            public void run() {
                DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                // sum the entries of the cards whose closing dates fall within the range
                for (Conta e : registry.host.dataSource.getAccountLoader().getContas() ) {
                    // A card is skipped when its closing date computed from the range start lies
                    // before the start. It is counted only when its closing date computed from the
                    // range end falls on or before the end. Its entries are then summed from the
                    // previous closing date to that closing date.
                    if (e.getDataFechamento(dates.start.toCalendar()).toCalendar().getTimeInMillis() < dates.start.toCalendar().getTimeInMillis() )
                        continue;
                    if (e.getDataFechamento(dates.end.toCalendar()).toCalendar().getTimeInMillis() <= dates.end.toCalendar().getTimeInMillis()) {
                        ArrayList<Long> ids = new ArrayList<>();
                        ids.add(e.id);
                        cardsTotal += FinanceQueries.sumLancamentos(db, ids, "", e.getDataFechamentoAnterior(dates.start.toCalendar()), e.getDataFechamento(dates.end.toCalendar()));
                    }
                }

                // Other-profile card totals are computed only when the current profile is not the
                // active one.
                if( ! registry.host.dataSource.getAccountLoader().isCurrentProfile() ) {
                    AccountLoader al = registry.host.dataSource.getAccountLoader();

                    // collect the cards of the other profiles
                    List<Conta> contaList = new ArrayList<>();
                    // The active group and the default account key are excluded, and only accounts
                    // that are cards are kept. The same closing-date test as above is then
                    // applied.
                    String profileToIgnore = al.grupo;
                    for( String profile : al.contasByAccount.keySet()) {
                        if( profile.equals(profileToIgnore)) continue;
                        if( profile.equals(AccountLoader.defaultAccountKey())) continue;
                        for( Conta e : al.contasByAccount.get(profile)) {
                            if( e.isCartao() )
                                contaList.add(e);
                        }
                    }

                    for (Conta e : new ArrayList<>(contaList)) {
                        if (e.getDataFechamento(dates.start.toCalendar()).toCalendar().getTimeInMillis() < dates.start.toCalendar().getTimeInMillis())
                            continue;
                        if (e.getDataFechamento(dates.end.toCalendar()).toCalendar().getTimeInMillis() <= dates.end.toCalendar().getTimeInMillis()) {
                            ArrayList<Long> ids = new ArrayList<>();
                            ids.add(e.id);
                            otherProfilesTotal += FinanceQueries.sumLancamentos(db, ids, "", e.getDataFechamentoAnterior(dates.start.toCalendar()), e.getDataFechamento(dates.end.toCalendar()));
                        }
                    }
                }
                activity.runOnUiThread(new CardsUpdater());
            }

            public class CardsUpdater implements Runnable {

                @Override
                public void run() {
                    // Any non-zero total, positive or negative, fills the texts. The main line
                    // always shows the current-profile total, even when it is zero.
                    if( cardsTotal != 0 || otherProfilesTotal != 0) {
                        TextView txt_card = view.findViewById(R.id.txt_cartoes);
                        txt_card.setText(String.format(FinanView115LembretesSlide.this.getContext().getString(R.string.s_a_pagar), AppUtils.formatCurrency(cardsTotal)));

                        TextView txt_otherProfiles = view.findViewById(R.id.txt_msg_outros_perfis);
                        txt_otherProfiles.setVisibility(
                                !registry.host.dataSource.getAccountLoader().isCurrentProfile() && otherProfilesTotal != 0 ?
                                        VISIBLE : GONE);

                        if( ! registry.host.dataSource.getAccountLoader().isCurrentProfile()) {
                            txt_otherProfiles.setText(String.format(FinanView115LembretesSlide.this.getContext().getString(R.string.s_a_pagar_em_outros_perfis),
                                    AppUtils.formatCurrency(otherProfilesTotal)));
                        }
                    }

                    // Visibility uses the combined sum, so the card is shown whenever the two
                    // totals do not add up to zero.
                    double total = cardsTotal + otherProfilesTotal;
                    view.setVisibility( total != 0 ? VISIBLE : GONE);
                    container.invalidate();
                    // Notifies the registry after the visibility change so EmptySlide
                    // re-evaluates.
                    registry.changes.notifyObservers();
                }
            }
        }
    }

    /** Shows the first names of the people with birthdays until the end of the month
     */
    public class BirthdaySlide extends ReminderSlideBase {
        /**
         * Only dates.end is read by the loader. The search ends at the end of the month containing
         * the week's last day, so a week that crosses into the next month extends the search to
         * the end of that month.
         */
        public DateRange dates;

        public BirthdaySlide(Context context, int slideType) {
            super(slideType);

            dates = new DateRange();
            dates.start = AppUtils2.startOfWeek();
            dates.end = AppUtils2.endOfWeek();

            view = ((Activity) context).getLayoutInflater().inflate(R.layout.finan_view_11_lembretes_niver,null,false);
            view.findViewById(R.id.btnDetails).setOnClickListener(new BirthdayClickListener( this, FinanView115LembretesSlide.this ));
            view.findViewById(R.id.btnShowHide).setOnClickListener(showHideListener);
            view.setVisibility(GONE);
        }

        @Override
        public void loadData() {
            Activity context = (Activity) view.getContext();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                    AppDate today = new AppDate();
                    // The search always starts from today, not from the start of the week.
                    List<BirthdayDate> payable = FinanceQueries.findBirthdaysBetween(db, today, AppUtils2.endOfMonth(dates.end.toCalendar()));

                    ArrayList<String> names = new ArrayList<>();
                    for( BirthdayDate e : payable ) {
                        String name = e.person.name;
                        String firstName = "";
                        if( name != null ) {
                            // Only the first space-separated token is kept. A null name adds an
                            // empty string, which still counts as a birthday and still adds a
                            // separator when the names are joined.
                            String[] parts = name.split(FileConstants.SPACE);
                            if (parts.length > 0)
                                firstName = parts[0];
                        }
                        names.add(firstName);
                    }
                    final List<String> nameList = names;
                    // Names are joined with the comma constant, and the result is truncated to at
                    // most 200 characters by AppUtils.truncateWithEllipsis.
                    final String text = AppUtils.truncateWithEllipsis(TextUtils.join(FileConstants.COMMA, nameList), 200);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(nameList.size() > 0) {
                                TextView txt = view.findViewById(R.id.txt_msg);
                                txt.setText(text);
                            }
                            // The card is shown whenever at least one birthday was found, even if
                            // the names are empty.
                            view.setVisibility( nameList.size() > 0 ? VISIBLE : GONE);

                            container.invalidate();
                            registry.changes.notifyObservers();
                        }
                    });
                }
            }).start();
        }
    }

    /** used to contain range of dates for slides and listeners */
    public class DateRange {
        public AppDate start, end;
    }

    /**
     * Opens the due-titles screen for the range of the card that created it. Only slide types 2
     * and 3 react, so any other card using this listener would do nothing.
     */
    public class DetailsClickListener implements View.OnClickListener {
        public DateRange range;
        public int slideType;

        public DetailsClickListener(DateRange range, int slideType) {
            this.range = range;
            this.slideType = slideType;
        }

        @Override
        public void onClick(View v) {
            // The panel's own context is cast to Activity, and a null context or range ends the
            // click early.
            Activity activity = (Activity) getContext();
            if(activity == null)
                return;

            if( range == null )
                return;

            if (slideType == 2 || slideType == 3) {

                AccountLoader accountLoader = appSettings.dataHost.getAccountLoader();
                MonthPeriod period = appSettings.periodHolder.getPeriod();

                // Passes the active group, the label, type and time of the current period, and the
                // card's range as date strings under DT_INI and DT_FIM.
                Intent intent = new Intent(activity, AlertaTitulosVencimActivity2.class);
                intent.putExtra("grupo", accountLoader.grupo); // grupo
                intent.putExtra("title", period.formatLabel());
                intent.putExtra("navmode", period.periodType);
                intent.putExtra("timeinmillis", period.getTimeMillis());
                intent.putExtra("DT_INI", range.start.toDateString());
                intent.putExtra("DT_FIM", range.end.toDateString());
                getContext().startActivity(intent);
            }
        }
    }

    /** marks itself as changed before notifying, so observers are always called */
    public class ChangeNotifier extends Observable {
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    }
}
