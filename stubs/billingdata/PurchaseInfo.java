// Stand-in for the billing wrapper library's PurchaseInfo (billingdata, not served here): one
// purchase as the store reports it. The store stand-in (BillingManager) holds none.
package billingdata;

public final class PurchaseInfo {
    private final String sku;
    private final String orderId;
    private final String purchaseToken;

    public PurchaseInfo(String sku, String orderId, String purchaseToken) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
