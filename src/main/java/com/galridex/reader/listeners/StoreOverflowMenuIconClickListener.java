/*
 * Shows a store item's popup menu anchored to the clicked view and adds the book to the cart when
 * its buy entry is picked. The constructor resolves the currency symbol once. onClick reads a
 * BookEntity from the view's tag, so every view using this listener must carry one.
 */
package com.galridex.reader.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.ot.courses.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.ShoppingCartUtil;

public class StoreOverflowMenuIconClickListener implements View.OnClickListener {

    private Context mContext;
    private String mCurrencySymbol;

    public StoreOverflowMenuIconClickListener(Context context) {
        this.mContext = context;
        mCurrencySymbol = SessionUtility.getInstance(mContext).getCurrencySymbol();
        // An empty session symbol falls back to the app's string resource; getCurrencySymbol must
        // not return null, or isEmpty throws.
        if (mCurrencySymbol.isEmpty()) {
            mCurrencySymbol = mContext.getResources().getString(R.string.currency_symbol);
        }
    }

    @Override
    public void onClick(final View v) {
        final BookEntity be = (BookEntity)v.getTag();
        PopupMenu popup = new PopupMenu(mContext, v, Gravity.CENTER);
        popup.getMenuInflater().inflate(R.menu.overflow_menu_store, popup.getMenu());
        // Only an exact "0" for price or MRP marks the book free, so "0.00" still gets a Buy label
        // such as "Buy $ 0.00".
        if (be.getPrice().equals("0") || be.getMrp().equals("0")) {
            popup.getMenu().getItem(0).setTitle("Add To Library");
        } else {
            popup.getMenu().getItem(0).setTitle("Buy " + mCurrencySymbol + " " + be.getPrice());
        }
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.menu_store_buy:
                    // The cast needs mContext to be an Activity; invalidating rebuilds its options
                    // menu after the cart changes.
                    ShoppingCartUtil.addProductToCart(be, mContext, false);
                    ((Activity)mContext).invalidateOptionsMenu();
                    break;
                }
                return false;
            }
        });
    }

}
