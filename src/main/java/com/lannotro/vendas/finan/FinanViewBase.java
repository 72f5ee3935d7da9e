/*
 * Provides the shared behavior of the finance dashboard panels. Each subclass sets viewId, title,
 * icon and default order, and applyConfig then reads order, visibility and collapsed state from
 * the FinanManager in appSettings. Visibility and collapse toggles are written back to that
 * manager per viewId. Subclasses override refresh and the Observer callback update; the base
 * refresh only rewrites the title as "title (period)". A static cache holds the free-license flag
 * used by the blur overlay and by the special handling of viewId 18.
 */
package com.lannotro.vendas.finan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;
import app.sales.core.productsearch.BlurDrawable;
import app.core.period.FinanManager;
import app.core.period.PeriodHolder;
import app.core.period.DataHost;
import app.util.AppUtils;

import java.util.Observable;
import java.util.Observer;

public class FinanViewBase extends LinearLayout implements Observer {
    public PeriodHolder viewModel;
    public FinanManager appSettings;
    public DataHost dataSource;
    //Static cache of the free-license flag
    public static Object isFreeCache;
    public int viewId;
    public boolean isCollapsed;
    public String title = "";
    /**
     * When set, applyConfig hides the panel whatever the stored visible flag says.
     */
    public boolean forcedHidden;
    public int iconRes = 0;
    public int order;
    public View titleView;

    public FinanViewBase(Context context) {
        super(context);
    }

    public FinanViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setIsCollapsed(boolean collapsed) {
        this.isCollapsed = collapsed;
    }

    /**
     * Panel 18 is configured only under a free license, and is then made visible at its orderIds
     * index; otherwise it is left as it is. Other panels take their order from orderIds when
     * listed, so with orderIds [3, 8, 7] panel 7 gets 2, and a stored "ordem" value overrides that
     * when it is not empty. They default to visible exactly when they are listed.
     */
    public void applyConfig() {
        if (viewId == 18) {
            if (isFree()) {
                order = appSettings.orderIds.indexOf(viewId);
                setIsVisible(true);
            }
            return;
        }
        int order = this.order;
        if (appSettings.orderIds.indexOf(viewId) > -1) {
            order = appSettings.orderIds.indexOf(viewId);
        }
        String strOrdem = appSettings.getConfigValue(viewId, "ordem");
        this.order = strOrdem.equals("") ? order : AppUtils.parseIntOrNull(appSettings.getConfigValue(viewId, "ordem"));
        if (!forcedHidden) {
            setIsVisible(appSettings.getFlag(viewId, "visible", appSettings.orderIds.contains(viewId)));
        } else {
            setIsVisible(false);
        }
        setIsCollapsed(appSettings.getFlag(viewId, "collapsed", false));
    }

    public void setIsVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        updateTitle();
    }

    /**
     * A count of 3 shows "+3"; zero hides the label while still writing "+0".
     */
    public void setHintNumber(TextView txtPendentes, int number) {
        txtPendentes.setVisibility(number == 0 ? GONE : VISIBLE);
        txtPendentes.setText(String.format("+%s", number));
    }

    /**
     * Expects setupForCollapsed to have set titleView and the layout to contain ll_container.
     */
    public View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setIsCollapsed(!isCollapsed);
            appSettings.putBoolean(viewId, "collapsed", isCollapsed);
            AppUtils.setExpandIcon(!FinanViewBase.this.isCollapsed, titleView);
            findViewById(R.id.ll_container).setVisibility(isCollapsed ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Persists the new state so that applyConfig restores it on the next configuration.
     */
    public void toggleVisibility() {
        setIsVisible(!isVisible());
        appSettings.putBoolean(viewId, "visible", isVisible());
    }

    /**
     * Needs both a container and a title view in the inflated layout; if either is missing, the
     * title stays non-clickable.
     */
    public void setupForCollapsed() {
        View ll = findViewById(R.id.ll_container);
        if (ll == null)
            return;
        titleView = findViewById(R.id.txt_title);
        if (titleView == null)
            return;
        titleView.setOnClickListener(titleClickListener);
        AppUtils.setExpandIcon(!isCollapsed, titleView);
        ll.setVisibility(isCollapsed ? View.GONE : View.VISIBLE);
    }

    public void updateTitle() {
        TextView txtMonth = (TextView) findViewById(R.id.txt_title);
        if (txtMonth == null || viewModel == null)
            return;
        txtMonth.setText(String.format("%s (%s)", title, viewModel.getPeriod().shortLabel()));
    }

    /**
     * The blur drawable is attached only under a free license; otherwise the overlay is hidden.
     */
    public void setBlur(View root) {
        if (root == null)
            return;
        View blurView = findViewById(R.id.blurView);
        if (blurView == null)
            return;
        if (isFree()) {
            BlurDrawable dr = new BlurDrawable(root, 20);
            blurView.setBackgroundDrawable(dr);
        }
        blurView.setVisibility(isFree() ? VISIBLE : GONE);
    }

    public static void setIsFree(boolean isFree) {
        FinanViewBase.isFreeCache = isFree;
    }

    /**
     * Reads the license from AppConfig once and keeps it in the static cache until setIsFree
     * replaces it; the cast unboxes, so the cache must hold a Boolean.
     */
    public boolean isFree() {
        if (FinanViewBase.isFreeCache == null) {
            FinanViewBase.isFreeCache = AppConfig.isFreeLicense();
        }
        return (boolean) FinanViewBase.isFreeCache;
    }

    /**
     * The default observer callback does nothing; panels that react to notifications override it.
     */
    @Override
    public void update(Observable observable, Object data) {

    }
}
