// Stand-in for the google_iab billing service: a small in-process store, no network.
package games.moisoni.google_iab.model;

public class ProductInfo
{
    private final String mProduct;
    private final String mPrice;
    private final String mCurrency;
    private final long mMicros;

    public ProductInfo(String product, String price, String currency, long micros)
    {
        mProduct = product;
        mPrice = price;
        mCurrency = currency;
        mMicros = micros;
    }

    public String getProduct() { return mProduct; }
    public String getOneTimePurchaseOfferFormattedPrice() { return mPrice; }
    public String getOneTimePurchaseOfferPriceCurrencyCode() { return mCurrency; }
    public long getOneTimePurchaseOfferPriceAmountMicros() { return mMicros; }
}
