// Stand-in for the google_iab billing service: a small in-process store, no network.
package games.moisoni.google_iab.listener;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.model.BillingResponse;
import games.moisoni.google_iab.model.ProductInfo;
import games.moisoni.google_iab.model.PurchaseInfo;
import games.moisoni.google_iab.type.ProductType;

import java.util.List;

public interface BillingEventListener
{
    void onProductsFetched(List<ProductInfo> productDetails);
    void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases);
    void onProductsPurchased(List<PurchaseInfo> purchases);
    void onPurchaseAcknowledged(PurchaseInfo purchase);
    void onPurchaseConsumed(PurchaseInfo purchase);
    void onProductQueryError(String productId, BillingResponse response);
    void onBillingError(BillingConnector connector, BillingResponse response);
}
