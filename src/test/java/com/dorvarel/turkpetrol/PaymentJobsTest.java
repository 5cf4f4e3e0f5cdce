/*
 * Drives the account, loyalty, plate-edit and payment screens under Robolectric against the
 * gateway, user API and card service that StubbedTest sets up. Each test logs in, seeds state
 * through the users API or the card library, builds an activity, acts on its views, then polls
 * with waitFor until lists, fragments or snackbars reach the expected state. The helpers depend on
 * one another in order: saveCard needs the logged-in token, cardOnPlate needs saveCard's card, pay
 * needs that card to show its name, and answer3d finishes the 3-D page that pay's button leads to.
 * Orders made through gateway.createOrder are later read back by index through orders().
 */
package com.dorvarel.turkpetrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvarel.turkpetrol.api.LoyaltyAsset;
import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.model.OrderDetails;
import com.pelriren.c4netLib.C4netRunner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** My account and fuel payment, through the app's screens against the gateway and card-payment stand-ins. */
public class PaymentJobsTest extends StubbedTest {

    /**
     * Returns the fragment in the R.id.embedded container, which the tests use to tell which step
     * is showing: account, card register form, order list, pay screen or 3-D page.
     */
    private static Fragment embedded(android.support.v4.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.embedded);
    }

    /** Saves a card through the library, as the register form does. */
    private void saveCard(String alias) {
        // The runner talks to the card service's URL directly, and the token comes from the
        // current session, so logIn must come first.
        C4netRunner runner = new C4netRunner(RuntimeEnvironment.getApplication());
        runner.setUrl(c4net.url());
        // Fails the test at once if the library reports no success, so a later card-list count
        // never hides a failed save.
        assertTrue(runner.c4netManager.addCard(users.getToken().toBlocking().first().Token, "4111111111111111", "0330", "123", alias).getResult());
    }

    /**
     * Blocks on the first emission of the user's orders; the payment tests read index 0 and 1 as
     * the first and second order they created.
     */
    private List<OrderDetails> orders() {
        return users.getUserOrders().toBlocking().first().OrderList;
    }

    @Test
    public void myAccountManagesPlatesLoyaltyCardsAndSavedCards() {
        logIn();
        MyAccountActivity screen = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        View plates = screen.findViewById(R.id.listViewPlate);
        ListView loyalty = screen.findViewById(R.id.listViewLoyaltyCards);
        // The seeded account starts with one plate, one loyalty card and no saved payment cards.
        waitFor(() -> count(plates) == 1 && count(loyalty) == 1 && count(screen.findViewById(R.id.listViewCards)) == 0);
        // 185 points on the seeded loyalty card; the payment test's 1.85 TL ceiling rests on this
        // number.
        waitFor(() -> ((TextView) loyalty.getAdapter().getView(0, null, loyalty).findViewById(R.id.TextViewLoyaltPoint)).getText().toString().contains("185"));

        ((ListView) plates).getOnItemLongClickListener().onItemLongClick((ListView) plates, null, 0, 0);
        confirm(null);
        waitFor(() -> count(plates) == 0);
        click(screen, R.id.ImageViewAddPlate);
        confirm("06ABC42");
        waitFor(() -> count(plates) == 1 && ((ListView) plates).getAdapter().getItem(0) != null
                && "06ABC42".equals(((com.dorvarel.turkpetrol.api.Asset) ((ListView) plates).getAdapter().getItem(0)).Identifier));

        // Without a loyalty card the screen applies for a new one, whose number the gateway issues.
        // With a slow network the assets come before the card token; each loading dialog still closes.
        users.deleteAsset(1, "7001000000000017").toBlocking().first();
        // Delays every gateway reply by 200 so the assets reply arrives late; it is set back to 0
        // once the new screen has loaded so the rest of the test runs at full speed.
        gateway.latency(200);
        MyAccountActivity again = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ListView applied = again.findViewById(R.id.listViewLoyaltyCards);
        waitFor(() -> count(applied) == 1 && count(again.findViewById(R.id.listViewCards)) == 0);
        gateway.latency(0);
        // The card the screen applied for carries a number issued by the gateway, so it cannot be
        // the deleted one.
        assertNotEquals("7001000000000017", ((LoyaltyAsset) applied.getAdapter().getItem(0)).LoyalityIdentifier);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // Works on the first screen instance, not the one opened for the slow-network check.
        click(screen, R.id.ImageViewAddCard);
        waitFor(() -> embedded(screen) instanceof C4netRunner.RegisterFragment);
        View form = embedded(screen).getView();
        Button register = form.findViewById(R.id.btnRegister);
        // The register button stays disabled until the terms box is checked.
        assertFalse(register.isEnabled());
        ((CheckBox) form.findViewById(R.id.checkTerms)).setChecked(true);
        register.performClick();
        // The form checks one field per press, in order: card name, then an empty number, then an
        // invalid number; each failure shows its own message with its code.
        waitFor(() -> snackbar(screen).equals("Kart adı boş olamaz(Code:E_CARD_NAME_EMPTY)"));
        ((TextView) form.findViewById(R.id.cardName)).setText("Maaş kartım");
        register.performClick();
        waitFor(() -> snackbar(screen).equals("Kart numarası girmelisiniz(Code:E_CARD_NUMBER_EMPTY)"));
        ((TextView) form.findViewById(R.id.number)).setText("4111111111111112");
        // The number field groups digits in fours as they are set.
        assertEquals("4111 1111 1111 1112", ((TextView) form.findViewById(R.id.number)).getText().toString());
        // This number differs from the accepted one only in its last digit and is refused as
        // invalid.
        register.performClick();
        waitFor(() -> snackbar(screen).equals("Kart numarası geçersiz(Code:E_CARD_NUMBER_INVALID)"));
        ((TextView) form.findViewById(R.id.number)).setText("4111111111111111");
        ((Spinner) form.findViewById(R.id.expMonth)).setSelection(3);
        ((Spinner) form.findViewById(R.id.expYear)).setSelection(4);
        ((TextView) form.findViewById(R.id.cvc)).setText("123");
        register.performClick();
        // A successful save closes the register form and puts AccountFragment back in the
        // container.
        waitFor(() -> embedded(screen) instanceof AccountFragment);

        ListView cards = screen.findViewById(R.id.listViewCards);
        waitFor(() -> count(cards) == 1);
        // Long-pressing the saved card and confirming deletes it; the snackbar and the empty list
        // are both required.
        cards.getOnItemLongClickListener().onItemLongClick(cards, null, 0, 0);
        confirm(null);
        waitFor(() -> snackbar(screen).equals("Kart başarıyla silindi") && count(cards) == 0);
    }

    @Test
    public void loyaltyPointsListTheCardsTransactions() {
        logIn();
        LoyaltyPointsActivity screen = Robolectric.buildActivity(LoyaltyPointsActivity.class,
                new android.content.Intent().putExtra("LoyaltyID", "7001000000000017")).setup().get();
        // The seeded loyalty card has two transactions.
        waitFor(() -> count(screen.findViewById(R.id.listViewLoyaltyPoints)) == 2);
    }

    @Test
    public void plateEditSetsThePlatesDefaultCardAndAmount() {
        logIn();
        // The plate screen lists two card rows once this card is saved; row 1 is picked as the
        // default.
        saveCard("Benzin kartı");
        String plateToken = users.getAssets().toBlocking().first().AssetList.get(0).AssetToken;
        PlateEditActivity screen = Robolectric.buildActivity(PlateEditActivity.class, new android.content.Intent()
                .putExtra("PlateNo", "34ABC123").putExtra("AssetToken", plateToken).putExtra("DefaultCardToken", "")).setup().get();
        ListView cards = screen.findViewById(R.id.listViewCards);
        waitFor(() -> count(cards) == 2);
        cards.getAdapter().getView(1, null, cards).performClick();
        type(screen, R.id.EditTextDefaultAmount, "250");
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        waitFor(screen::isFinishing);
        // The amount is kept locally per plate number, while the default card token is stored on
        // the asset at the gateway.
        assertEquals("250", tpConfig.getPlateDefaultAmount("34ABC123"));
        assertTrue(users.getAssets().toBlocking().first().AssetList.get(0).DefaultCardToken.startsWith("CT"));
    }

    /** Saves a card and makes it the plate's default card, as the plate screen does. */
    private void cardOnPlate() {
        saveCard("Benzin kartı");
        // Rebuilds the saved card's token from its alias as "CT", the low 24 bits of the alias
        // hash in hex, and "0", so no card-list call is needed; RC 0 is taken as success.
        OneResponse limits = users.createManageAssetLimits(users.getAssets().toBlocking().first().AssetList.get(0).AssetToken,
                "CT" + Integer.toHexString("Benzin kartı".hashCode() & 0xFFFFFF) + "0").toBlocking().first();
        assertEquals(0, limits.RC);
    }

    /** Opens the pay screen of a waiting order from its row, with the plate's card loaded. */
    private PayFragment pay(PaymentActivity screen, String orderId) {
        ListView waiting = screen.findViewById(R.id.ListViewPaymentsActive);
        // Waits for the order list and for the order's row, since the list fills after the screen
        // opens.
        waitFor(() -> embedded(screen) instanceof PaymentFragment && row(waiting, orderId) >= 0);
        // Builds the row's view through the adapter and presses its pay button.
        waiting.getAdapter().getView(row(waiting, orderId), null, waiting).findViewById(R.id.BtnPay).performClick();
        PayFragment pay = (PayFragment) embedded(screen);
        // The plate's default card must show by its alias before paying, which is why cardOnPlate
        // has to run first.
        waitFor(() -> ((TextView) pay.getView().findViewById(R.id.TextViewCardName)).getText().toString().equals("Benzin kartı"));
        return pay;
    }

    private static int row(ListView list, String orderId) {
        // Returns -1 while the adapter is null or no row has the id, so waitFor keeps polling
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((OrderDetails) list.getAdapter().getItem(i)).OrderId.equals(orderId)) return i;
        }
        return -1;
    }

    /** Plays the bank's 3-D page: sends its web view to the success or the error address. */
    private static void answer3d(PaymentActivity screen, boolean success) {
        waitFor(() -> embedded(screen) instanceof C4netRunner.PinFragment);
        WebView page = embedded(screen).getView().findViewById(R.id.oneWebView);
        String bank = shadowOf(page).getLastLoadedUrl();
        // Reports a page start at the bank page's URL plus "/success" or "/error" straight to the
        // web view client, with no real page load.
        shadowOf(page).getWebViewClient().onPageStarted(page, bank + (success ? "/success" : "/error"), null);
    }

    @Test
    public void payingAWaitingOrderGoesThroughThe3dPageAndMovesItToHistory() {
        logIn();
        cardOnPlate();
        // Amounts are in hundredths, so 15000 is 150.00 TL.
        String paid = gateway.createOrder("34ABC123", "TP0001", 15000, 43190, 2);
        String failed = gateway.createOrder("34ABC123", "TP0003", 20000, 43290, 3);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();

        // Points are typed in TL; one point is worth 0.01 TL, so 185 points allow 1.85 TL.
        PayFragment pay = pay(screen, paid);
        ToggleButton points = pay.getView().findViewById(R.id.ToogleButoonPoint);
        assertTrue(points.isEnabled() && points.isChecked());
        TextView spend = pay.getView().findViewById(R.id.EditTextPoint);
        // 1.86 TL needs 186 points, one more than the 185 held, so the field gets an error and no
        // payment starts.
        spend.setText("1.86");
        click(screen, R.id.BtnDoPay);
        assertEquals("Bu kadar puanınız yok", spend.getError().toString());
        // 1.50 TL spends 150 points.
        spend.setText("1.50");
        click(screen, R.id.BtnDoPay);
        answer3d(screen, true);
        // State 10 is what the paid order reaches after the 3-D success.
        waitFor(() -> orders().get(0).State == 10);
        // The card is charged 15000 − 150 = 14850 while the order keeps its full 15000; 185 − 150
        // leaves 35 points.
        assertEquals("14850", c4net.lastAmount());
        assertEquals(15000f, orders().get(0).Amount, 0);
        assertEquals(35, users.getCardPoint("7001000000000017").toBlocking().first().intValue());

        pay = pay(screen, failed);
        // The discount toggle starts checked, and the point toggle stays enabled with 35 points
        // left.
        assertTrue(((ToggleButton) pay.getView().findViewById(R.id.ToogleButoonDiscount)).isChecked());
        assertTrue(pay.getView().findViewById(R.id.ToogleButoonPoint).isEnabled());
        click(screen, R.id.BtnDoPay);
        answer3d(screen, false);
        // An error page sends the screen back to the pay fragment with the failure message in a
        // snackbar.
        waitFor(() -> snackbar(screen).equals("3-D Secure verification failed") && embedded(screen) instanceof PayFragment);
        screen.onBackPressed();
        // The failed order's state reads 2 afterwards, unlike the paid order's 10.
        assertEquals(2, orders().get(1).State);

        click(screen, R.id.ImageViewRefreshHistory);
        ExpandableListView history = screen.findViewById(R.id.ListViewOrder);
        // After a refresh the history holds one group, the paid order, while the failed one stays
        // among the waiting orders.
        waitFor(() -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == 1
                && count(screen.findViewById(R.id.ListViewPaymentsActive)) == 1);
    }

    @Test
    public void cancellingAWaitingOrderClosesThePayScreenAndShowsItCancelled() {
        logIn();
        cardOnPlate();
        String order = gateway.createOrder("34ABC123", "TP0002", 10000, 43190, 0);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        PayFragment pay = pay(screen, order);
        // For this order the point toggle is disabled.
        assertFalse(pay.getView().findViewById(R.id.ToogleButoonPoint).isEnabled());
        click(screen, R.id.BtnDeletePayment);
        waitFor(() -> embedded(screen) instanceof PaymentFragment);
        // State 14 is what cancelling from the pay screen leaves on the order.
        assertEquals(14, orders().get(0).State);
        click(screen, R.id.ImageViewRefreshHistory);
        ExpandableListView history = screen.findViewById(R.id.ListViewOrder);
        waitFor(() -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == 1);
        View row = history.getExpandableListAdapter().getGroupView(0, false, null, history);
        // The history row reads this status for state 14.
        assertEquals("İptal edildi", ((TextView) row.findViewById(R.id.TextViewStatus)).getText().toString());
    }
}
