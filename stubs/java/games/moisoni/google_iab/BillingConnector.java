// Stand-in for the google_iab billing service: a small in-process store, no network.
// Products come from products.txt; purchases are held per process and cancelled unless paid.
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import games.moisoni.google_iab.listener.BillingEventListener;
import games.moisoni.google_iab.model.BillingResponse;
import games.moisoni.google_iab.model.ProductInfo;
import games.moisoni.google_iab.model.PurchaseInfo;
import games.moisoni.google_iab.type.ErrorType;
import games.moisoni.google_iab.type.ProductType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingConnector
{
    public static boolean testPurchasesPaid = false;

    private static final Map<String, ProductInfo> PRODUCTS = loadProducts();
    private static final Map<String, PurchaseInfo> OWNED = new LinkedHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BillingEventListener mListener;
    private List<String> mConsumableIds = new ArrayList<>();
    private List<String> mNonConsumableIds = new ArrayList<>();
    private boolean mAutoAcknowledge;
    private boolean mAutoConsume;
    private volatile boolean mReady;
    private volatile boolean mReleased;

    public BillingConnector(Context context, String publicKey, String unused)
    {
    }

    private static Map<String, ProductInfo> loadProducts()
    {
        Map<String, ProductInfo> products = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingConnector.class.getResourceAsStream("products.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 3) {
                    continue; // blank line
                }
                long micros = Long.parseLong(f[1]);
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(Currency.getInstance(f[2]));
                products.put(f[0], new ProductInfo(f[0], format.format(micros / 1e6), f[2], micros));
            }
        } catch (Exception e) {
            throw new IllegalStateException("products.txt", e);
        }
        return products;
    }

    public void setBillingEventListener(BillingEventListener listener) { mListener = listener; }
    public void setConsumableIds(List<String> ids) { mConsumableIds = ids; }
    public void setNonConsumableIds(List<String> ids) { mNonConsumableIds = ids; }
    public void autoAcknowledge() { mAutoAcknowledge = true; }
    public void autoConsume() { mAutoConsume = true; }
    public boolean isReady() { return mReady; }

    public void release()
    {
        mReady = false;
        mReleased = true;
    }

    public void connect()
    {
        mReady = true;
        List<String> ids = new ArrayList<>(mConsumableIds);
        ids.addAll(mNonConsumableIds);
        List<ProductInfo> found = new ArrayList<>();
        for (String id : ids) {
            ProductInfo info = PRODUCTS.get(id);
            if (info != null) {
                found.add(info);
            } else {
                BillingResponse r = new BillingResponse(ErrorType.ITEM_UNAVAILABLE, "Unknown product " + id, 4);
                post(l -> l.onProductQueryError(id, r));
            }
        }
        List<PurchaseInfo> owned;
        synchronized (OWNED) {
            owned = new ArrayList<>(OWNED.values());
        }
        post(l -> l.onProductsFetched(found));
        post(l -> l.onPurchasedProductsFetched(ProductType.INAPP, owned));
    }

    public void purchase(Activity activity, String productId)
    {
        PurchaseInfo purchase;
        boolean consumable = mConsumableIds.contains(productId);
        synchronized (OWNED) {
            if (!mReady) {
                error(ErrorType.BILLING_UNAVAILABLE, "Not connected", 3);
                return;
            }
            if (!PRODUCTS.containsKey(productId)) {
                error(ErrorType.ITEM_UNAVAILABLE, "Unknown product " + productId, 4);
                return;
            }
            if (OWNED.containsKey(productId)) {
                error(ErrorType.ITEM_ALREADY_OWNED, "Already owned " + productId, 7);
                return;
            }
            if (!testPurchasesPaid) {
                error(ErrorType.USER_CANCELED, "User canceled", 1);
                return;
            }
            String token = UUID.randomUUID().toString();
            String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}";
            purchase = new PurchaseInfo(productId, json, "", token);
            // A consumable that is not consumed stays owned, as does every non-consumable.
            if (!(consumable && mAutoConsume)) {
                OWNED.put(productId, purchase);
            }
        }
        post(l -> l.onProductsPurchased(List.of(purchase)));
        if (consumable && mAutoConsume) {
            post(l -> l.onPurchaseConsumed(purchase));
        } else if (!consumable && mAutoAcknowledge) {
            post(l -> l.onPurchaseAcknowledged(purchase));
        }
    }

    private void error(ErrorType type, String message, int code)
    {
        BillingResponse r = new BillingResponse(type, message, code);
        post(l -> l.onBillingError(this, r));
    }

    private interface Event
    {
        void send(BillingEventListener listener);
    }

    private void post(Event event)
    {
        mHandler.post(() -> {
            if (!mReleased && mListener != null) {
                event.send(mListener);
            }
        });
    }
}
