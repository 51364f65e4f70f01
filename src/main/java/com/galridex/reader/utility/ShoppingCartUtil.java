/*
 * Adds store items to the user's library or to a shopping cart. overflowMenuItemClicked shows a
 * popup whose first item reads either as a free add or as a buy price, and its buy entry hands the
 * entity to addProductToCart. An item counts as free when its price or its MRP is the string "0".
 * Free items go to AddProductToLibrary for a logged-in user, or to a login or sign-up prompt
 * otherwise. Paid items go into the shared ShoppingCartFragment, which is then shown.
 */
package com.galridex.reader.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.ot.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.LoginScreenActivity;
import com.galridex.reader.activity.UserSignUpActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.fragments.ShoppingCartFragment;

public class ShoppingCartUtil {

    /**
     * context must be an Activity, since the click handler casts it to call invalidateOptionsMenu.
     * For example, price "499" with symbol "$" titles the first item "Buy $ 499".
     */
    public static void overflowMenuItemClicked(BookEntity bookEntity, Context context, boolean comingFromCourse, View view, String currencySymbol) {
        PopupMenu popup = new PopupMenu(context, view, Gravity.CENTER);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.overflow_menu_store, popup.getMenu());

        // Prices are compared as exact strings, so "0.00" counts as paid here and in
        // addProductToCart.
        if (bookEntity.getPrice().equals("0") || bookEntity.getMrp().equals("0")) {
            popup.getMenu().getItem(0).setTitle("Add To Library");
        }else {
            popup.getMenu().getItem(0).setTitle("Buy "+currencySymbol+" "+bookEntity.getPrice());
        }
        popup.show();

        // Only menu_store_buy is handled, and returning false reports the click as not consumed.
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.menu_store_buy) {
                ShoppingCartUtil.addProductToCart(bookEntity, context, comingFromCourse);
                ((Activity) context).invalidateOptionsMenu();
            }
            return false;
        });
    }

    /**
     * Free items are added to the library when logged in, or prompt for login or sign-up
     * otherwise. Paid items go into the cart fragment, which is then shown. A null entity does
     * nothing. comingFromCourse is forwarded as BOOK_ENTITY_FLAG and decides whether
     * COURSE_WEB_URL is sent.
     */
    public static void addProductToCart(BookEntity bookEntity, Context context, boolean comingFromCourse) {
        if (bookEntity == null)
            return;
        if (bookEntity.getPrice().equals("0") || bookEntity.getMrp().equals("0")) {
            if (SessionUtility.getInstance(context).isLoggedIn()) {
                // itemId and itemLabel are static fields on AddProductToLibrary. They are set
                // before the task is created and keep their values until a later call overwrites
                // them.
                AddProductToLibrary.itemId = bookEntity.getBookId();
                // "courses" and "package" both map to addCourse. An unlisted type leaves itemLabel
                // at whatever value an earlier call left there.
                switch (bookEntity.getProductType()) {
                    case "eBooks":
                        AddProductToLibrary.itemLabel = "addBook";
                        break;
                    case "assessments":
                        AddProductToLibrary.itemLabel = "addAssessment";
                        break;
                    case "videos":
                        AddProductToLibrary.itemLabel = "addVideo";
                        break;
                    case "packages":
                        AddProductToLibrary.itemLabel = "addPackage";
                        break;
                    case "courses":
                    case "package":
                        AddProductToLibrary.itemLabel = "addCourse";
                        break;
                }
                // The second constructor argument is false when a non-empty session id exists, and
                // true when it is null or empty.
                String sessionId = ApplicationLevel.getInstance().getSessionId();
                if (sessionId != null && !sessionId.isEmpty()) {
                    new AddProductToLibrary(context, false).execute();
                }else {
                    new AddProductToLibrary(context, true).execute();
                }
            } else {
                String label = "";
                // Unlike the case above, "package" is not listed. An unlisted type keeps label
                // empty, so the dialog has no title.
                switch (bookEntity.getProductType()){
                    case "eBooks" :
                        label = context.getString(R.string.add_book_to_library);
                        break;
                    case "assessments" :
                        label = context.getString(R.string.add_test_to_library);
                        break;
                    case "packages" :
                        label = context.getString(R.string.add_package_to_library);
                        break;
                    case "videos" :
                        label = context.getString(R.string.add_video_to_library);
                        break;
                    case "courses" :
                        label = context.getString(R.string.add_course_to_library);
                        break;
                }
                new AlertDialog.Builder(context)
                        .setTitle(label)
                        .setMessage(context.getResources()
                                .getString(R.string.add_free_item_to_library_message))
                        .setCancelable(true)
                        .setNeutralButton(context.getString(R.string.login), (dialog, which) -> {
                            dialog.dismiss();
                            Utility.mRestartHomeScreen = true;
                            Intent intent = new Intent(context, LoginScreenActivity.class);
                            // IS_CART_READY is passed as the string "false", not a boolean, so the
                            // receiving screen must read it as a String. COURSE_WEB_URL is added
                            // only when comingFromCourse is true.
                            intent.putExtra("IS_CART_READY", "false");
                            intent.putExtra("BOOK_ENTITY_FLAG", comingFromCourse);
                            if (comingFromCourse){
                                intent.putExtra("COURSE_WEB_URL",bookEntity.getWebUrlId());
                            }
                            context.startActivity(intent);
                        }).setNegativeButton(context.getString(R.string.signup), (dialog, which) -> {
                            dialog.dismiss();
                            Utility.mRestartHomeScreen = true;
                            Intent intent = new Intent(context, UserSignUpActivity.class);
                            intent.putExtra("IS_CART_READY", "false");
                            intent.putExtra("BOOK_ENTITY_FLAG", comingFromCourse);
                            if (comingFromCourse){
                                intent.putExtra("COURSE_WEB_URL",bookEntity.getWebUrlId());
                            }
                            context.startActivity(intent);
                        })
                        .show();
            }
        } else {
            // The cart fragment is a shared instance. If it is already added, the method returns
            // without adding the item, so a tap while the cart is open changes nothing.
            ShoppingCartFragment cartFragment = ShoppingCartFragment.getInstance();
            if (cartFragment.isAdded()) {
                return;
            }

            // An empty cart needs no duplicate check, so the item is added directly.
            if (cartFragment.isCartEmpty()) {
                cartFragment.addItemToCart(bookEntity.getBookJsonObject(), bookEntity.getDiscount(),
                        bookEntity.getThumbnailUrl(), bookEntity.getTitle(), bookEntity.getMrp(),
                        bookEntity.getPrice(), bookEntity.getPriceWithoutTax(), bookEntity.getBookId(),
                        bookEntity.getProductType());
            } else {
                // add only if the item is not already in the cart
                boolean isNotInCart = true;
                // Items match by id, so a book whose id equals an existing item's id is not added
                // twice. The cart is still shown in that case.
                for (ShoppingCartOrderEntity item : cartFragment.getCartItems()) {
                    if (item.getItemId().equals(bookEntity.getBookId())) {
                        isNotInCart = false;
                        break;
                    }
                }
                if (isNotInCart) {
                    cartFragment.addItemToCart(bookEntity.getBookJsonObject(), bookEntity.getDiscount(),
                            bookEntity.getThumbnailUrl(), bookEntity.getTitle(), bookEntity.getMrp(),
                            bookEntity.getPrice(), bookEntity.getPriceWithoutTax(), bookEntity.getBookId(),
                            bookEntity.getProductType());
                }
            }
            // context must be a FragmentActivity for its fragment manager. The cart is shown both
            // after a new item is added and when the item was already there.
            cartFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
                    "Order Dialog Fragment");
        }
    }

}
