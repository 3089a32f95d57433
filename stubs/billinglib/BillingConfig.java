// Stand-in for the billing wrapper library's BillingConfig (billinglib, not served here): what the
// app hands the store, the product ids it sells and its licence key.
package billinglib;

import java.util.List;

public interface BillingConfig {
    List<String> getSubscriptionSkus();

    List<String> getLifetimeSkus();

    String getPublicKey();
}
