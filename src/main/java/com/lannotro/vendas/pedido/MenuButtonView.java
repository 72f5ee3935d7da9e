/*
 * A compound view that inflates menu_button_view into itself and takes its fourth child as the
 * Button. Tapping the button shows a PopupMenu anchored to it, and a chosen item is passed to the
 * current listener together with this view. Items come from inflateMenu or addMenuItem, which both
 * return this so calls chain. The string fields are public data whose getters turn null into "".
 */
package com.lannotro.vendas.pedido;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.lannotro.vendas.global.R;

/**
 * Button that opens a popup menu; selected items are passed to the listener.
 */
public class MenuButtonView extends LinearLayout {

    public String label = "";
    public String caption = "";
    public String tag = "";
    public String detail = "";
    public String extra = "";
    public String note = "";

    /**
     * popupMenu and button are fixed in the constructor. listener may be set at any time, because
     * the item handler reads it on each selection.
     */
    public final PopupMenu popupMenu;
    public OnMenuItemClickListener listener;
    public final Button button;

    public interface OnMenuItemClickListener {
        void onItemSelected(MenuButtonView menuButtonView, MenuItem item);
    }

    /**
     * Getters return "" for null so callers need no null checks.
     */
    public String getLabel() { return label == null ? "" : label; }

    public String getCaption() { return caption == null ? "" : caption; }

    public String getButtonText() { return button.getText().toString(); }

    public String getTagText() { return tag == null ? "" : tag; }

    public String getDetail() { return detail == null ? "" : detail; }


    public MenuButtonView(Context context) {
        this(context, null);
    }

    public MenuButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_button_view, this, true);

        // Index 3 depends on menu_button_view placing the Button as the fourth child; reordering
        // the layout breaks this cast.
        button = (Button)this.getChildAt(3);

        popupMenu = new PopupMenu(context, button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // With no listener the selection is dropped but still reported as handled by
                // returning true.
                if(listener != null)
                 listener.onItemSelected(MenuButtonView.this, item);
                return true;
            }
        });
    }

    public MenuButtonView inflateMenu(int resourceId){
        popupMenu.getMenuInflater().inflate(resourceId, popupMenu.getMenu());
        return this;
    }

    public MenuButtonView addMenuItem(int groupId, int itemId, int order, CharSequence title){
        popupMenu.getMenu().add(groupId, itemId, order, title);
        return this;
    }

    public void setImageResurce(Drawable drawable){
        // On API 17 and above the drawable goes on the end side, which follows layout direction;
        // older versions place it on the right.
        if (Build.VERSION.SDK_INT >= 17)
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        else
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setImageVisible(boolean visible){
        throw new NullPointerException();
    }

    public void setValueColor(int color){
        throw new NullPointerException();
    }

}
