/*
 * Opens the shop from the drawer, with or without a bound billing service, and checks what each
 * buy button does. openShop sets the signed-out flag and, when given a StoreBillingService, binds
 * it under the store's component and makes its bind intent resolve. It then builds HomeActivity
 * and opens drawer row 4. Billing results are read from the latest alert dialog, and
 * waitForInventory counts the shop's log lines to know how many inventory queries have finished.
 * Crowns and powerup counts are read back through the database helper.
 */
package com.pelralin.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.pelralin.quiz.database.entities.PlayerScore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 6: the shop (drawer position 4) sells powerups for crowns and crowns and ad removal through
 * the store's billing service, which the host binds.
 */
public class ShopTest extends AppTest {

    /**
     * Set by openShop, which every test calls first.
     */
    private HomeActivity home;

    /**
     * Opens the shop signed out (no progress load), with the billing stand-in bound as the store
     * would be, unless store is null.
     */
    private void openShop(StoreBillingService store) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.pelralin.quiz.SharedPreferences", 0).edit()
                .putBoolean("com.pelralin.quiz.PreferenceCancelled", true).commit();
        if (store != null) {
            // After this, bindService for the store's component hands the given service to the
            // caller's connection.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "StoreBillingService"), store);
            ResolveInfo ri = new ResolveInfo();
            ri.serviceInfo = new ServiceInfo();
            ri.serviceInfo.packageName = "com.android.vending";
            ri.serviceInfo.name = "StoreBillingService";
            // The billing intent resolves only through this entry. With store null it stays
            // unresolved, and setup fails with the unavailable message the first test expects.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND")
                            .setPackage("com.android.vending"), ri);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ListView) home.findViewById(R.id.list_drawer)).performItemClick(null, 4, 0);
        idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void waitForInventory(int queries) {
        // Waits until exactly queries lines reading "Query inventory finished." are logged. A
        // count of 1 is the query at setup, and 2 is the one after the purchases broadcast.
        waitFor("the inventory", () -> ShadowLog.getLogsForTag("ShopFragment").stream()
                .filter(l -> l.msg.equals("Query inventory finished.")).count() == queries);
    }

    @Test
    public void withoutBillingTheShopSellsPowerupsForEnoughCrowns() {
        openShop(null);
        assertTrue(alert().startsWith("Purchase failed: Problem setting up in-app billing: "
                + "Billing service unavailable"));
        // With billing setup not finished, buying crowns only shows a message.
        home.findViewById(R.id.button_buy_crowns100).performClick();
        assertEquals("In-app billing setup has not finished.", alert());

        int[] buttons = {R.id.button_buy_fifty, R.id.button_buy_two_answers,
                R.id.button_buy_doubletime};
        for (int button : buttons) {
            home.findViewById(button).performClick();
        }
        PlayerScore score = home.getHelper().getScore();
        // Signed out there is no progress load, so the shop starts with no crowns and the powerup
        // taps buy nothing; the sum of 0 shows no crowns and no packs.
        assertEquals(0, score.getPowerupFifty() + score.getPowerupDoubleAnswers()
                + score.getPowerupDoubleTime() + score.getCrowns());

        // Each pack costs 10: exactly its price buys it.
        for (int button : buttons) {
            // The score is read again each round because the previous tap stored a changed one.
            // The 10 crowns added are spent by the tap for a pack of 5, so each round ends at 0
            // crowns.
            score = home.getHelper().getScore();
            score.buyCrowns(10);
            home.getHelper().update(score);
            home.findViewById(button).performClick();
        }
        score = home.getHelper().getScore();
        assertEquals(0, score.getCrowns());
        assertEquals(5, score.getPowerupFifty());
        assertEquals(5, score.getPowerupDoubleAnswers());
        assertEquals(5, score.getPowerupDoubleTime());
        assertEquals("0", text(R.id.text_total_crowns));
        assertEquals("5", text(R.id.text_powerup_fifty));
        assertEquals("5", text(R.id.text_powerup_two_answers));
        assertEquals("5", text(R.id.text_powerup_doubletime));
    }

    @Test
    public void unpaidPurchasesEndInTheShopsError() {
        openShop(new StoreBillingService(RuntimeEnvironment.getApplication()));
        waitForInventory(1);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        for (int button : new int[] {R.id.button_buy_crowns100, R.id.button_buy_crowns500,
                R.id.button_buy_remove_ads}) {
            home.findViewById(button).performClick();
            // The first argument is read before the assignment, so each tap must show a new
            // dialog, which then becomes last for the next round.
            assertNotSame(last, last = ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(alert(), alert().startsWith("Purchase failed: Error purchasing: "));
        }
        assertEquals(0, home.getHelper().getScore().getCrowns());
        // The failed remove-ads purchase leaves its button on screen.
        assertTrue(home.findViewById(R.id.button_buy_remove_ads).isShown());
    }

    @Test
    public void paidPurchaseStopsAtTheSignatureAndBroadcastQueriesAgain() {
        StoreBillingService store = new StoreBillingService(RuntimeEnvironment.getApplication());
        // With paid set, the purchase returns data naming crowns100, but its signature does not
        // verify, so no crowns are added.
        store.paid = true;
        openShop(store);
        waitForInventory(1);
        home.findViewById(R.id.button_buy_crowns100).performClick();
        ShadowActivity.IntentSenderRequest req = shadowOf(home).getLastIntentSenderRequest();
        // The purchase data is the intent saved in the sender's PendingIntent. It is fed back as
        // RESULT_OK under the request's own code.
        Intent data = shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent())
                .getSavedIntent();
        assertTrue(data.getStringExtra("INAPP_PURCHASE_DATA").contains("crowns100"));
        shadowOf(home).callOnActivityResult(req.requestCode, Activity.RESULT_OK, data);
        assertEquals("Purchase failed: Error purchasing: Signature verification failed"
                + " (response: 6)", alert());
        assertEquals(0, home.getHelper().getScore().getCrowns());

        // The store now holds the unverified purchase; its broadcast makes the shop look again.
        home.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitForInventory(2);
        assertEquals("Purchase failed: Failed to query inventory: Signature verification failed"
                + " for an owned item (response: 6)", alert());
    }
}
