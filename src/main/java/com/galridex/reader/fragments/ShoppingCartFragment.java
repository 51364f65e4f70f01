package com.galridex.reader.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.ot.courses.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The cart: one instance for the app, shown as a dialog that lists its items with their prices.
 */
public class ShoppingCartFragment extends DialogFragment {

    private static ShoppingCartFragment sInstance;

    private final ArrayList<ShoppingCartOrderEntity> mCartItems = new ArrayList<>();

    public static synchronized ShoppingCartFragment getInstance() {
        if (sInstance == null) {
            sInstance = new ShoppingCartFragment();
        }
        return sInstance;
    }

    public boolean isCartEmpty() {
        return mCartItems.isEmpty();
    }

    public ArrayList<ShoppingCartOrderEntity> getCartItems() {
        return mCartItems;
    }

    public void addItemToCart(JSONObject itemJson, String discount, String thumbnailUrl, String title, String mrp,
                              String price, String priceWithoutTax, String itemId, String itemType) {
        ShoppingCartOrderEntity item = new ShoppingCartOrderEntity();
        item.setItemJsonObject(itemJson);
        item.setDiscount(discount);
        item.setItemName(title);
        item.setMrp(mrp);
        item.setSubTotal(price);
        item.setPriceWithoutTax(priceWithoutTax);
        item.setItemId(itemId);
        item.setItemType(itemType);
        mCartItems.add(item);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] rows = new String[mCartItems.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = mCartItems.get(i).getItemName() + "  " + mCartItems.get(i).getSubTotal();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cart)
                .setItems(rows, null)
                .create();
    }
}
