// Stand-in for the billing wrapper library's product (over Play Billing's ProductDetails; not served
// here): one product that the store lists, with a plain price in US dollars. The app's screens read
// it under several names (app.billing, billing, model, product and products.Product); they all
// point here, and the getters they use under other names read the same values.
package billing;

public final class Product {
    private final String productId;
    private final String title;
    private final long priceMicros;
    private final long introductoryPriceMicros;
    private final int introductoryPeriodCount;
    private boolean selected;

    public Product(String productId, String title, long priceMicros, long introductoryPriceMicros, int introductoryPeriodCount) {
        this.productId = productId;
        this.title = title;
        this.priceMicros = priceMicros;
        this.introductoryPriceMicros = introductoryPriceMicros;
        this.introductoryPeriodCount = introductoryPeriodCount;
    }

    /** A product with a plain price by the period that its id names. */
    public static Product plain(String productId) {
        String id = productId.toLowerCase();
        if (id.contains("week")) return new Product(productId, "Weekly", 1_990_000L, 0L, 0);
        if (id.contains("introductory")) return new Product(productId, "Yearly", 19_990_000L, 9_990_000L, 1);
        if (id.contains("year")) return new Product(productId, "Yearly", 19_990_000L, 0L, 0);
        if (id.contains("lifetime")) return new Product(productId, "Lifetime", 49_990_000L, 0L, 0);
        return new Product(productId, "Monthly", 4_990_000L, 0L, 0);
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    /** The store's own handle for the product, which the purchase flow takes. */
    public Product getProductDetails() {
        return this;
    }

    public String getCurrency() {
        return "$";
    }

    public String getCurrencySymbol() {
        return getCurrency();
    }

    public String getFormattedPrice() {
        return String.format(java.util.Locale.US, "$%.2f", priceMicros / 1e6);
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public long getIntroductoryPriceAmountMicros() {
        return introductoryPriceMicros;
    }

    public long getIntroductoryPriceMicros() {
        return introductoryPriceMicros;
    }

    public long getIntroPriceMicros() {
        return introductoryPriceMicros;
    }

    public int getIntroductoryPeriodCount() {
        return introductoryPeriodCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return productId;
    }
}
