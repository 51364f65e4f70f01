/*
 * Tests the store helpers that decide what happens when the user buys or adds an item: the
 * overflow popup, adding free items to the library, the shared cart, guest prompts and
 * single-click checkout. Each test clears the singleton cart and opens a store category screen as
 * the host activity. The `settings` and `signOut` methods change org settings and the session
 * before an action. The `popupList`, `next` and `press` methods then read the popup, the started
 * activity or a dialog button's result. The stub server records library additions per user, so
 * free adds can be checked on the server side.
 */
package com.galridex.reader.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.galridex.StubServerTestBase;
import com.galridex.reader.activity.LoginScreenActivity;
import com.galridex.reader.activity.SingleClickCheckoutActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.UserSignUpActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.fragments.ShoppingCartFragment;
import com.galridex.reader.listeners.StoreOverflowMenuIconClickListener;
import com.ot.courses.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreHelpersTest extends StubServerTestBase {

    private StoreCategoryActivity activity;
    /**
     * The cart fragment is a singleton shared by all tests, which is why it is emptied before and
     * dismissed after each one.
     */
    private final ShoppingCartFragment cart = ShoppingCartFragment.getInstance();

    @Before
    public void openStore() {
        cart.getCartItems().clear();
        // setup runs the activity through create, start and resume, so dialogs and popups can
        // attach to a live window.
        activity = Robolectric.buildActivity(StoreCategoryActivity.class).setup().get();
    }

    @After
    public void closeCart() {
        // Pending main-thread work, such as the cart being shown, runs first; then a shown cart is
        // dismissed so the next test does not find it still attached.
        shadowOf(Looper.getMainLooper()).idle();
        if (cart.isAdded()) {
            cart.dismissAllowingStateLoss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static BookEntity item(String id, String type, String price) throws Exception {
        // A price of "0" makes the item free with an mrp of "0"; any other price gets mrp "999".
        // The web id is "web-" plus the item id, e.g. "web-v1".
        return new BookEntity(new JSONObject().put("id", id).put("type", type).put("title", "Item " + id)
                .put("price", price).put("mrp", price.equals("0") ? "0" : "999").put("webUrlId", "web-" + id));
    }

    private void settings(String key, String value) throws Exception {
        // The settings JSON holds only the single key given, e.g. currencySymbol or
        // paymentGateway.
        SessionUtility.getInstance(app).saveOrgSettings(new JSONObject().put(key, value));
    }

    private void signOut() throws Exception {
        // An empty session id makes the helpers treat the user as a guest.
        SessionUtility.getInstance(app).saveLogin("", new JSONObject());
    }

    /** The popup menu's list, the last window shown. */
    private static ListView popupList() {
        // The popup is the last window added, and a breadth-first walk of its view tree returns
        // the first ListView found; a missing list fails the test.
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> views = new ArrayList<>();
        views.add(windows.get(windows.size() - 1));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ListView) {
                return (ListView) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) views.get(i)).getChildCount(); k++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(k));
                }
            }
        }
        throw new AssertionError("no popup");
    }

    private static String popupTitle() {
        // The first menu entry holds the action label, e.g. "Buy $ 499" or "Add To Library".
        return ((MenuItem) popupList().getAdapter().getItem(0)).getTitle().toString();
    }

    private Intent next() {
        // Each call takes the next started activity off the queue and returns null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the button's click handler start its activity before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overflowIconBuysAPaidItemIntoTheCart() throws Exception {
        settings("currencySymbol", "$");
        View icon = new View(activity);
        icon.setTag(item("b1", "eBooks", "499"));
        new StoreOverflowMenuIconClickListener(activity).onClick(icon);
        // The popup label joins the org's currency symbol and the price; clicking it puts the item
        // in the cart and shows the cart dialog.
        assertEquals("Buy $ 499", popupTitle());
        popupList().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b1", cart.getCartItems().get(0).getItemId());
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The cart dialog lists each item as its title and price separated by two spaces.
        assertEquals("Item b1  499", shown.getListView().getAdapter().getItem(0));
    }

    @Test
    public void popupTitles() throws Exception {
        View icon = new View(activity);
        icon.setTag(item("b1", "eBooks", "499"));
        new StoreOverflowMenuIconClickListener(activity).onClick(icon);
        // Without a currencySymbol setting, the label uses the app's currency string resource.
        assertEquals("Buy " + app.getString(R.string.currency_symbol) + " 499", popupTitle());
        // A free course offers adding it to the library instead of buying it.
        ShoppingCartUtil.overflowMenuItemClicked(item("c1", "courses", "0"), activity, false, icon, "$");
        assertEquals("Add To Library", popupTitle());
    }

    @Test
    public void aFreeItemGoesToTheSignedInUsersLibrary() throws Exception {
        ShoppingCartUtil.addProductToCart(item("c1", "courses", "0"), activity, false);
        // A signed-in user's free course goes straight to the library on the server, and a toast
        // confirms it.
        awaitToast(R.string.item_added_to_library);
        assertEquals(List.of("addCourse:c1"), stub.libraryOf("u1"));
        ShoppingCartUtil.addProductToCart(item("v1", "videos", "0"), activity, false);
        // Videos use their own library action, and the test waits because the add finishes in the
        // background.
        await(() -> stub.libraryOf("u1").contains("addVideo:v1"));
    }

    @Test
    public void withoutASessionIdTheAddOpensLogin() throws Exception {
        // A user id without a session id is not enough: the add opens login and the server library
        // stays empty.
        SessionUtility.getInstance(app).saveLogin("", new JSONObject().put("userId", "u1"));
        ShoppingCartUtil.addProductToCart(item("c1", "courses", "0"), activity, false);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginScreenActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(stub.libraryOf("u1").isEmpty());
    }

    @Test
    public void aGuestIsAskedToLogInOrSignUp() throws Exception {
        signOut();
        // A guest gets a dialog whose title names the item type; the neutral button opens login
        // with the cart flag as the string "false", the entity flag and the item's web id.
        ShoppingCartUtil.addProductToCart(item("v1", "videos", "0"), activity, true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.add_video_to_library), shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent login = next();
        assertEquals(LoginScreenActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("false", login.getStringExtra("IS_CART_READY"));
        assertTrue(login.getBooleanExtra("BOOK_ENTITY_FLAG", false));
        assertEquals("web-v1", login.getStringExtra("COURSE_WEB_URL"));

        ShoppingCartUtil.addProductToCart(item("p1", "packages", "0"), activity, false);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.add_package_to_library), shadowOf(dialog).getTitle().toString());
        // The negative button opens sign-up, which carries no web id, and nothing is added for the
        // guest.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent signUp = next();
        assertEquals(UserSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertTrue(!signUp.hasExtra("COURSE_WEB_URL"));
        assertTrue(stub.libraryOf("u1").isEmpty());
    }

    @Test
    public void aPaidItemIsInTheCartOncePerId() throws Exception {
        // Adding the same paid id twice keeps a single entry, so two adds of b1 and one of b2
        // leave two rows in both the cart and its dialog.
        ShoppingCartUtil.addProductToCart(item("b1", "eBooks", "499"), activity, false);
        // Each add shows the cart, so it is dismissed before the next add can show it again.
        closeCart();
        ShoppingCartUtil.addProductToCart(item("b1", "eBooks", "499"), activity, false);
        closeCart();
        ShoppingCartUtil.addProductToCart(item("b2", "eBooks", "299"), activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cart.getCartItems().size());
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, shown.getListView().getAdapter().getCount());
        assertEquals("Item b2  299", shown.getListView().getAdapter().getItem(1));
    }

    @Test
    public void checkoutCarriesTheItem() throws Exception {
        settings("paymentGateway", "razorpay");
        SingleClickCheckoutUtil.startCheckOut(item("b1", "eBooks", "499"), activity, false);
        Intent checkout = next();
        assertEquals(SingleClickCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back checks that the ITEM extra survives
        // the trip to the checkout screen as a serializable object, with its id and subtotal.
        Parcel parcel = Parcel.obtain();
        checkout.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        ShoppingCartOrderEntity item = (ShoppingCartOrderEntity) received.getSerializableExtra("ITEM");
        assertEquals("b1", item.getItemId());
        assertEquals("499", item.getSubTotal());
    }

    @Test
    public void checkoutBranches() throws Exception {
        // A guest with the InstaMojo gateway still goes straight to checkout.
        signOut();
        settings("paymentGateway", "InstaMojo");
        SingleClickCheckoutUtil.startCheckOut(item("b1", "eBooks", "499"), activity, false);
        assertEquals(SingleClickCheckoutActivity.class.getName(), next().getComponent().getClassName());

        settings("paymentGateway", "razorpay");
        // With razorpay, a guest checkout started with the flag set shows the course prompt, and
        // its neutral button opens login.
        SingleClickCheckoutUtil.startCheckOut(item("b1", "eBooks", "499"), activity, true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.add_course_to_library), shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(LoginScreenActivity.class.getName(), next().getComponent().getClassName());

        // An empty gateway setting shows an alert with no_payment_gateway_alert and starts no
        // screen.
        settings("paymentGateway", "");
        SingleClickCheckoutUtil.startCheckOut(item("b1", "eBooks", "499"), activity, false);
        assertEquals(app.getString(R.string.no_payment_gateway_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(next());
    }
}
