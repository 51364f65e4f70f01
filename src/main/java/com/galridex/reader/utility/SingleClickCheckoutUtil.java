/*
 * Starts a one-item checkout for a book. startCheckOut reads the payment gateway from
 * SessionUtility and shows an error alert when none is set. With a gateway set, a logged-in user
 * goes straight on, as does any user when the gateway is instamojo; everyone else gets a login or
 * sign-up prompt. proceedToPaymentGateway copies the entity's fields into a
 * ShoppingCartOrderEntity and opens SingleClickCheckoutActivity with it.
 */
package com.galridex.reader.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.ot.courses.R;
import com.galridex.reader.activity.LoginScreenActivity;
import com.galridex.reader.activity.SingleClickCheckoutActivity;
import com.galridex.reader.activity.UserSignUpActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;

public class SingleClickCheckoutUtil {

    public static void startCheckOut(BookEntity bookEntity, Context context, boolean comingFromCourse){
        if (bookEntity == null)
            return;
        SessionUtility sessionUtility = SessionUtility.getInstance(context);
        String gateway = sessionUtility.getPaymentGateway();
        if (gateway != null && !gateway.isEmpty()){
            if (sessionUtility.isLoggedIn()){
                proceedToPaymentGateway(context,bookEntity);
            }else {
                // The gateway name is compared ignoring case, so "Instamojo" or "INSTAMOJO" also
                // skips the login prompt.
                if (gateway.equalsIgnoreCase("instamojo")){
                    // instamojo allows checkout without login
                    proceedToPaymentGateway(context,bookEntity);
                }else {
                    // The title is always the add-course string whatever the product type. Unlike
                    // the cart flow, no COURSE_WEB_URL extra is sent.
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.add_course_to_library))
                            .setMessage(context.getResources()
                                    .getString(R.string.add_free_item_to_library_message))
                            .setCancelable(true)
                            .setNeutralButton(context.getString(R.string.login), (dialog, which) -> {
                                dialog.dismiss();
                                Utility.mRestartHomeScreen = true;
                                Intent intent = new Intent(context, LoginScreenActivity.class);
                                intent.putExtra("IS_CART_READY", "false");
                                intent.putExtra("BOOK_ENTITY_FLAG", comingFromCourse);
                                context.startActivity(intent);
                            }).setNegativeButton(context.getString(R.string.signup), (dialog, which) -> {
                        dialog.dismiss();
                        Utility.mRestartHomeScreen = true;
                        Intent intent = new Intent(context, UserSignUpActivity.class);
                        intent.putExtra("IS_CART_READY", "false");
                        intent.putExtra("BOOK_ENTITY_FLAG", comingFromCourse);
                        context.startActivity(intent);
                    })
                            .show();
                }
            }
        }else {
            Utility.alertdialog(context,context.getString(R.string.error),
                    context.getString(R.string.no_payment_gateway_alert));
        }
    }

    /**
     * Builds a single order item with no cart involved. The subtotal is the entity's price, and
     * the thumbnail URL is not copied.
     */
    private static void proceedToPaymentGateway(Context context, BookEntity bookEntity){
        ShoppingCartOrderEntity item = new ShoppingCartOrderEntity();
        item.setItemJsonObject(bookEntity.getBookJsonObject());
        item.setDiscount(bookEntity.getDiscount());
        item.setItemName(bookEntity.getTitle());
        item.setMrp(bookEntity.getMrp());
        item.setPriceWithoutTax(bookEntity.getPriceWithoutTax());
        item.setSubTotal(bookEntity.getPrice());
        item.setItemId(bookEntity.getBookId());
        item.setItemType(bookEntity.getProductType());

        Intent intent = new Intent(context, SingleClickCheckoutActivity.class);
        // The order item travels as an intent extra, so it has to be Serializable or Parcelable
        // for this putExtra overload to apply.
        intent.putExtra("ITEM", item);
        context.startActivity(intent);
    }

}
