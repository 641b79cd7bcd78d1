/*
 * Connects in-app billing (through the google_iab BillingConnector) and the Play in-app review
 * prompt to native game code, using one process-wide instance. The activity calls onCreate,
 * registers product ids, then calls initialize, which builds and connects a connector on the main
 * thread. Connector events send prices, owned items, purchase tokens and receipts back through the
 * native methods. startPurchase launches a purchase, and onBillingError ends a failed one with
 * finishPurchaseFlow. A generation counter, raised by onCreate, onDestroy and initialize, tags
 * every posted task and listener, so work tied to an older connector or activity is dropped; all
 * shared state is guarded by the instance lock.
 */
package com.garlatec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.garlatec.red.MainActivity;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.listener.BillingEventListener;
import games.moisoni.google_iab.model.BillingResponse;
import games.moisoni.google_iab.model.ProductInfo;
import games.moisoni.google_iab.model.PurchaseInfo;
import games.moisoni.google_iab.type.ProductType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VuBillingHelper
{
    // ------------------------------------------------------------------------------------------
    // Native methods ...
    // ------------------------------------------------------------------------------------------

    // Public key (used for signature verification).
    public static native String getPublicKey();

    // Confirm the purchase to C++ code.
    public static native void verifyPurchase(String productId, String receipt, String signature, String purchaseToken);

    // Whether the product id is of a consumable item.
    public static native boolean isConsumable(String productId);

    // Add an item that is owned..
    public static native void addOwnedItem(String productId);

    // Message to display to user.
    public static native void showMessage(String msg);

    // Get details of the product, for UI to display to the user.
    public static native void setItemPrice(String productId,
            String priceStr, String priceCurCode, double priceValue);

    // Pass the transaction ID (the purchase token) of a purchase.
    public static native void setTransactionId(String transactionId);

    // Finish in-app purchase
    public static native void finishPurchaseFlow(String status);

    // ------------------------------------------------------------------------------------------
    // Singleton and app lifecycle ...
    // ------------------------------------------------------------------------------------------

    private static VuBillingHelper smInstance = new VuBillingHelper();

    public static VuBillingHelper getInstance()
    {
        return smInstance;
    }

    /**
     * Resets the helper for a new activity. Callers must run it before addConsumableId or
     * addNonConsumableId, because it creates the id lists, and before initialize, which needs the
     * activity reference and application context stored here.
     */
    public synchronized void onCreate(MainActivity activity)
    {
        logDebug("VuBillingHelper.onCreate()");
        // Raising the generation makes isCurrent false for listeners and posted tasks created
        // before this call, so callbacks from the old connector are ignored.
        mGeneration++;
        mNativeReady = false;
        if (mBillingConnector != null) {
            mBillingConnector.release();
        }
        mBillingConnector = null;
        mAppContext = activity.getApplicationContext();
        mActivityRef = new WeakReference<>(activity);
        // Ids registered earlier are discarded, so they must be registered again after every
        // onCreate and before initialize copies them into the connector.
        mConsumableIds = new ArrayList<String>();
        mNonConsumableIds = new ArrayList<String>();
    }

    public synchronized void onDestroy(MainActivity activity)
    {
        logDebug("VuBillingHelper.onDestroy()");
        // An old activity can be destroyed after a newer one has already called onCreate, so
        // teardown happens only when the caller is still the tracked activity.
        if (mActivityRef.get() != activity) {
            return;
        }
        mGeneration++;
        mNativeReady = false;
        mActivityRef.clear();
        if (mBillingConnector != null) {
            mBillingConnector.release();
        }
        mBillingConnector = null;
        // With no purchase pending, a late billing error cannot end a purchase flow.
        mCurItemId = "";
    }

    public synchronized void initialize()
    {
        logDebug("VuBillingHelper.initialize()");
        final MainActivity activity = mActivityRef.get();
        // Does nothing until onCreate has supplied an activity that is still alive.
        if (activity == null || mAppContext == null) {
            return;
        }
        // The ready flag is set before the generation is taken, so the task and listener built
        // below pass isCurrent. Example: generation 4 becomes 5, and a later onCreate makes it 6,
        // which silences everything tagged 5.
        mNativeReady = true;
        final long generation = ++mGeneration;
        // Work is posted to the main looper, so onCreate or onDestroy may run first; the lambda
        // therefore checks the generation and activity again under the lock before building
        // anything.
        mUiHandler.post(() -> {
            synchronized (VuBillingHelper.this) {
                if (!isCurrent(generation)
                        || mActivityRef.get() != activity
                        || activity.isFinishing()
                        || activity.isDestroyed()) {
                    return;
                }
                try {
                    if (mBillingConnector != null) {
                        mBillingConnector.release();
                    }
                    mBillingConnector = new BillingConnector(mAppContext, getPublicKey(), null);
                    mBillingConnector.setBillingEventListener(createBillingEventListener(generation));
                    // The connector receives copies, so ids added after this point do not reach
                    // it, although onPurchasedProductsFetched still reads the live consumable
                    // list.
                    mBillingConnector.setConsumableIds(new ArrayList<>(mConsumableIds));
                    mBillingConnector.setNonConsumableIds(new ArrayList<>(mNonConsumableIds));
                    // Automatic acknowledge and consume are turned on, and the listener is
                    // attached, before connect, so no event from the connection is missed.
                    mBillingConnector.autoAcknowledge();
                    mBillingConnector.autoConsume();
                    mBillingConnector.connect();
                } catch (Throwable t) {
                    // Any failure here is only logged; mBillingConnector may then stay null, and
                    // startPurchase reports BillingUnavailable.
                    Log.e(mDebugTag, "initialize()", t);
                }
            }
        });

    }

    /**
     * The caller must hold the instance lock. The check is true only between initialize and the
     * next onCreate or onDestroy, for the generation that initialize returned, while the activity
     * is still referenced.
     */
    private boolean isCurrent(long generation)
    {
        return mNativeReady
                && generation == mGeneration
                && mActivityRef.get() != null;
    }

    /**
     * Takes the lock itself because showReviewPrompt calls it from the main thread without holding
     * it. It returns false for null, for a replaced activity, or for one that is finishing or
     * destroyed.
     */
    private synchronized boolean isCurrentActivity(MainActivity activity)
    {
        return activity != null
                && mActivityRef.get() == activity
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    public synchronized void addConsumableId(String id)
    {
        // Ignores duplicates, so registering the same id again leaves the list unchanged.
        if (!mConsumableIds.contains(id)) {
            mConsumableIds.add(id);
        }
    }

    public synchronized void addNonConsumableId(String id)
    {
        if (!mNonConsumableIds.contains(id)) {
            mNonConsumableIds.add(id);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Review ...
    // ------------------------------------------------------------------------------------------

    // Show prompt to user to submit a review.
    public void showReviewPrompt()
    {
        // The method itself is not synchronized; the lock is held only long enough to copy the
        // activity and context, and is not held during the asynchronous review calls.
        mUiHandler.post(() -> {
            final MainActivity activity;
            final Context appContext;
            synchronized (VuBillingHelper.this) {
                activity = mActivityRef.get();
                appContext = mAppContext;
            }
            if (!isCurrentActivity(activity) || appContext == null) {
                return;
            }
            try {
                final ReviewManager manager = ReviewManagerFactory.create(appContext);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    try {
                        if (task.isSuccessful()) {
                            logInfo("Review task is successful.");
                        } else {
                            Exception exception = task.getException();
                            // -1 is logged when the failure is not a ReviewException, because no
                            // error code is available then.
                            int code = (exception instanceof ReviewException)
                                    ? ((ReviewException) exception).getErrorCode() : -1;
                            logInfo("Review task is unsuccessful.  Error code " + code);
                            return;
                        }
                        // The review request finishes asynchronously, so the activity is checked
                        // again before the flow is launched on it.
                        if (!isCurrentActivity(activity)) {
                            return;
                        }
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(task2 -> logInfo("Review task finished."));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Throwable t) {
                Log.e(mDebugTag, "showReviewPrompt()", t);
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // In-app purchase ...
    // ------------------------------------------------------------------------------------------

    // Start purchase-flow.
    public synchronized void startPurchase(final String itemId)
    {
        logDebug("startPurchase() itemId: " + itemId);
        // The current generation is captured without being raised. If onCreate, onDestroy or
        // initialize runs before the posted task, the purchase is refused.
        final long generation = mGeneration;
        mUiHandler.post(() -> {
            synchronized (VuBillingHelper.this) {
                final MainActivity activity = mActivityRef.get();
                if (!isCurrent(generation)
                        || activity == null
                        || activity.isFinishing()
                        || activity.isDestroyed()
                        || mBillingConnector == null
                        || !mBillingConnector.isReady()) {
                    // Every refusal reason gets the same report: the BillingUnavailable message
                    // and IAP_ERROR.
                    showMessage("BillingUnavailable");
                    finishPurchaseFlow("IAP_ERROR");
                    return;
                }
                // Recorded before purchase is called, so onBillingError can tell that a purchase
                // flow is waiting for an outcome.
                mCurItemId = itemId;
                mBillingConnector.purchase(activity, itemId);
            }
        });
    }

    // On acknowledgement/consumption.
    private synchronized void confirmReceipt(PurchaseInfo purchaseInfo)
    {
        // Passes the product id, original JSON, signature and token to native code; consumables
        // arrive through onPurchaseConsumed and non-consumables through onPurchaseAcknowledged.
        logDebug("confirmReceipt() " + purchaseInfo.getProduct());
        verifyPurchase(purchaseInfo.getProduct(),
            purchaseInfo.getOriginalJson(), 
            purchaseInfo.getSignature(), 
            purchaseInfo.getPurchaseToken());
        // Clears the pending id only when the receipt belongs to the item being bought, so a
        // receipt for another product leaves the current flow open.
        if (mCurItemId.equals(purchaseInfo.getProduct())) {
            mCurItemId = "";
        }
    }

    // ------------------------------------------------------------------------------------------
    // Internals ...
    // ------------------------------------------------------------------------------------------

    // Handler for managing events from Google_IAB.
    private BillingEventListener createBillingEventListener(final long generation)
    {
        // Each listener is bound to the generation passed in from initialize, and every guarded
        // callback returns early once that generation is stale.
        return new BillingEventListener() {

            @Override
            public void onProductsFetched(List<ProductInfo> productDetails)
            {
                synchronized (VuBillingHelper.this) {
                    if (!isCurrent(generation)) {
                        return;
                    }
                    logDebug("onProductsFetched()");
                    for (ProductInfo details : productDetails) {
                        // Amounts arrive in micros. Example: 1990000 micros × 1e-6 gives 1.99,
                        // sent together with the formatted string and the currency code.
                        setItemPrice(details.getProduct(),
                            details.getOneTimePurchaseOfferFormattedPrice(),
                            details.getOneTimePurchaseOfferPriceCurrencyCode(),
                            details.getOneTimePurchaseOfferPriceAmountMicros() * 1e-6);
                    }
                }
            }

            @Override
            public void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases)
            {
                synchronized (VuBillingHelper.this) {
                    if (!isCurrent(generation)) {
                        return;
                    }
                    logDebug("onPurchasedProductsFetched()");
                    // The test is only absence from the consumable list, so an id registered in
                    // neither list is also reported as owned.
                    for (PurchaseInfo purchaseInfo : purchases) {
                        // Only non-consumables are registered as owned items.
                        if (!mConsumableIds.contains(purchaseInfo.getProduct())) {
                            logDebug("Fetched non-consumable " + purchaseInfo.getProduct());
                            addOwnedItem(purchaseInfo.getProduct());
                        }
                    }
                }
            }

            @Override
            public void onProductsPurchased(List<PurchaseInfo> purchases)
            {
                synchronized (VuBillingHelper.this) {
                    if (!isCurrent(generation)) {
                        return;
                    }
                    logDebug("onProductsPurchased()");
                    for (PurchaseInfo purchaseInfo : purchases) {
                        logDebug("TransactionId = " + purchaseInfo.getPurchaseToken());
                        // Every purchase in the batch forwards its token in turn, so native code
                        // receives them in list order.
                        setTransactionId(purchaseInfo.getPurchaseToken());
                    }
                }
            }

            // (Non-consumables are confirmed here.)
            @Override
            public void onPurchaseAcknowledged(PurchaseInfo purchase)
            {
                logDebug("onPurchaseAcknowledged() " + purchase.getProduct());
                confirmReceipt(purchase);
            }

            // (Consumables are confirmed here.)
            @Override
            public void onPurchaseConsumed(PurchaseInfo purchase)
            {
                logDebug("onPurchaseConsumed() " + purchase.getProduct());
                confirmReceipt(purchase);
            }

            @Override
            public void onProductQueryError(String productId, BillingResponse response)
            {
                synchronized (VuBillingHelper.this) {
                    if (!isCurrent(generation)) {
                        return;
                    }
                }
            }

            @Override
            public void onBillingError(BillingConnector connector, BillingResponse response)
            {
                synchronized (VuBillingHelper.this) {
                    if (!isCurrent(generation)) {
                        return;
                    }
                    logError("onBillingError() Error type: " + response.getErrorType() +
                        " Response code: " + response.getResponseCode() +
                        " Message: " + response.getDebugMessage());
                    // Errors with no pending purchase, such as failures in background queries, are
                    // only logged and do not end a flow.
                    if (mCurItemId.isEmpty()) {
                        return;
                    }
                    String msgStr = "Error";
                    String stateStr = "IAP_ERROR";
                    // Acknowledge and consume errors or warnings map to Deferred/IAP_DEFERRED, and
                    // a user cancel maps to UserCanceled/IAP_CANCELED. The remaining listed types
                    // only change the message and keep IAP_ERROR; unlisted types send
                    // Error/IAP_ERROR. Example: ITEM_ALREADY_OWNED sends AlreadyOwned with
                    // IAP_ERROR.
                    switch (response.getErrorType()) {
                    case CONSUME_ERROR:
                        msgStr = "Deferred";
                        stateStr = "IAP_DEFERRED";
                        break;
                    case CONSUME_WARNING:
                        msgStr = "Deferred";
                        stateStr = "IAP_DEFERRED";
                        break;
                    case ACKNOWLEDGE_ERROR:
                        msgStr = "Deferred";
                        stateStr = "IAP_DEFERRED";
                        break;
                    case ACKNOWLEDGE_WARNING:
                        msgStr = "Deferred";
                        stateStr = "IAP_DEFERRED";
                        break;
                    case USER_CANCELED:
                        msgStr = "UserCanceled";
                        stateStr = "IAP_CANCELED";
                        break;
                    case SERVICE_UNAVAILABLE:
                        msgStr = "ServiceUnavailable";
                        break;
                    case BILLING_UNAVAILABLE:
                        msgStr = "BillingUnavailable";
                        break;
                    case ITEM_UNAVAILABLE:
                        msgStr = "ItemUnavailable";
                        break;
                    case DEVELOPER_ERROR:
                        msgStr = "DeveloperError";
                        break;
                    case ITEM_ALREADY_OWNED:
                        msgStr = "AlreadyOwned";
                        break;
                    case ITEM_NOT_OWNED:
                        msgStr = "NotOwned";
                        break;
                    }
                    // The pending id is cleared before the native calls, so a second error for the
                    // same attempt returns at the empty check above.
                    mCurItemId = "";
                    showMessage(msgStr);
                    finishPurchaseFlow(stateStr);
                }
            }
        };
    }

    /**
     * Debug and info messages are discarded; only errors and warnings reach the log.
     */
    void logDebug(String msg)
    {
    }

    void logInfo(String msg)
    {
    }

    void logError(String msg)
    {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }

    void logWarning(String msg)
    {
        Log.w(mDebugTag, "In-app billing warning: " + msg);
    }

    // ------------------------------------------------------------------------------------------
    // Members.
    // ------------------------------------------------------------------------------------------

    // Whether to print debug log
    private static final boolean mDebugLog = false;
    private static final String mDebugTag = "Billing";

    /**
     * The application context outlives the activity, so the connector and the review manager are
     * built from it.
     */
    private Context mAppContext = null;
    /**
     * A weak reference, so the helper never keeps a finished activity alive; get() returns null
     * once that activity is collected.
     */
    private WeakReference<MainActivity> mActivityRef = new WeakReference<MainActivity>(null);
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, but it is written only under the instance lock.
     */
    private volatile boolean mNativeReady;
    private volatile long mGeneration;

    private BillingConnector mBillingConnector;
    private List<String> mConsumableIds;
    private List<String> mNonConsumableIds;
    /**
     * An empty string means no purchase is pending; startPurchase sets it, and confirmReceipt,
     * onBillingError and onDestroy clear it.
     */
    private String mCurItemId = "";
}
