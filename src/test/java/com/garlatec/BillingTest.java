package com.garlatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlatec.red.MainActivity;

import games.moisoni.google_iab.BillingConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

// The stand-in store keeps its purchases per process: only purchasesEndInTheEngine buys, and
// what it buys (coins_100 is consumed, remove_ads stays owned) is allowed for in the other test.
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
    @Test
    public void pricesReachTheEngineAndStaleWorkIsDropped() throws Exception
    {
        MainActivity activity = EngineLog.start();
        VuBillingHelper billing = VuBillingHelper.getInstance();
        billing.addConsumableId("coins_100");
        billing.initialize();
        // onCreate runs again before the looper: only the generation tells that the posted
        // connection is stale, so it must build no connector (no getPublicKey, no prices).
        billing.onCreate(activity);
        billing.addConsumableId("coins_100");
        billing.addNonConsumableId("gems_50");
        billing.addConsumableId("not_in_store");
        billing.initialize();
        EngineLog.idle();

        List<String> lines = EngineLog.lines();
        lines.remove("addOwnedItem(remove_ads)"); // owned if the purchase test ran first
        assertEquals(Arrays.asList("getPublicKey()",
                "setItemPrice(coins_100, $0.99, USD, 0.99)",
                "setItemPrice(gems_50, €4.49, EUR, 4.49)"), lines);
    }

    @Test
    public void purchasesEndInTheEngine() throws Exception
    {
        EngineLog.start();
        VuBillingHelper billing = VuBillingHelper.getInstance();
        billing.startPurchase("coins_100");
        EngineLog.idle();
        assertEquals(Arrays.asList("showMessage(BillingUnavailable)", "finishPurchaseFlow(IAP_ERROR)"),
                EngineLog.lines());

        billing.addConsumableId("coins_100");
        billing.addNonConsumableId("remove_ads");
        billing.initialize();
        EngineLog.idle();
        ShadowLog.clear();
        // Unpaid, tapped twice: the first cancel ends the flow; the second error finds no
        // purchase pending and sends nothing.
        billing.startPurchase("coins_100");
        billing.startPurchase("coins_100");
        EngineLog.idle();
        assertEquals(Arrays.asList("showMessage(UserCanceled)", "finishPurchaseFlow(IAP_CANCELED)"),
                EngineLog.lines());

        BillingConnector.testPurchasesPaid = true;
        try {
            assertPaid("coins_100");
            assertPaid("remove_ads");
        } finally {
            BillingConnector.testPurchasesPaid = false;
        }

        // The next start of the game gets the non-consumable back as owned.
        EngineLog.start();
        VuBillingHelper.getInstance().addNonConsumableId("remove_ads");
        VuBillingHelper.getInstance().initialize();
        EngineLog.idle();
        assertTrue(EngineLog.lines().contains("addOwnedItem(remove_ads)"));
    }

    /** Buys id: its token goes to the engine, then the receipt with that token. */
    private static void assertPaid(String id) throws Exception
    {
        ShadowLog.clear();
        VuBillingHelper.getInstance().startPurchase(id);
        EngineLog.idle();
        List<String> lines = EngineLog.lines();
        assertEquals(lines.toString(), 2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("setTransactionId\\(.+\\)"));
        String token = lines.get(0).substring(17, lines.get(0).length() - 1);
        assertEquals("verifyPurchase(" + id + ", {\"productId\":\"" + id + "\",\"purchaseToken\":\""
                + token + "\"}, , " + token + ")", lines.get(1));
    }
}
