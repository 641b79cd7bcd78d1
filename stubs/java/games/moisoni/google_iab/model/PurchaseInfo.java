// Stand-in for the google_iab billing service: a small in-process store, no network.
package games.moisoni.google_iab.model;

public class PurchaseInfo
{
    private final String mProduct;
    private final String mJson;
    private final String mSignature;
    private final String mToken;

    public PurchaseInfo(String product, String json, String signature, String token)
    {
        mProduct = product;
        mJson = json;
        mSignature = signature;
        mToken = token;
    }

    public String getProduct() { return mProduct; }
    public String getOriginalJson() { return mJson; }
    public String getSignature() { return mSignature; }
    public String getPurchaseToken() { return mToken; }
}
