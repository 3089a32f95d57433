// Stand-in for the billing wrapper library's BillingManager (billinglib, over Play Billing; not
// served here). It stands for a store that answers unpaid: it connects at once, lists the products
// that the BillingConfig names with plain prices, holds no purchases, and ends every purchase flow
// without a purchase.
package billinglib

import android.content.Context
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import billing.Product
import billingdata.PurchaseInfo

class BillingManager private constructor(private val config: BillingConfig) {

    /** The purchases the store reports; observe(observer) follows them for the life of the process. */
    class PurchaseData : MutableLiveData<List<PurchaseInfo>>() {
        fun observe(observer: Observer<in List<PurchaseInfo>>) = observeForever(observer)
    }

    private val purchases = PurchaseData()
    private val products = MutableLiveData<List<Product>>()
    private val loading = MutableLiveData(false)

    fun init() = startConnection()

    /** Connecting succeeds at once; the store then reports its purchases (none) and products. */
    fun startConnection() {
        refresh()
        queryProductDetails()
    }

    /** Asks the store for the purchases again. */
    fun refresh() = update(purchases, purchases.value ?: emptyList())

    fun queryProductDetails() {
        update(loading, true)
        val list = (config.subscriptionSkus + config.lifetimeSkus).map { Product.plain(it) }
        update(products, list)
        update(loading, false)
    }

    fun fetchProducts() = queryProductDetails()

    /** The store's purchase sheet closes unpaid: the purchases stay as they were (none). */
    fun launchPurchaseFlow(activity: FragmentActivity?, productDetails: Any?) {
        Log.d(TAG, "purchase flow for $productDetails ended without a purchase")
        refresh()
    }

    fun consumePurchase(purchaseToken: Any?, orderId: Any?) {
        Log.d(TAG, "nothing to consume for $orderId")
    }

    fun getPurchases(): PurchaseData = purchases
    fun getPurchaseList(): MutableLiveData<List<PurchaseInfo>> = purchases
    fun getItemList(): MutableLiveData<List<PurchaseInfo>> = purchases
    fun getBatchList(): MutableLiveData<List<PurchaseInfo>> = purchases
    fun getProducts(): MutableLiveData<List<Product>> = products
    fun getProductsData(): MutableLiveData<List<Product>> = products
    fun getLoadingState(): MutableLiveData<Boolean> = loading
    fun getLoadingData(): MutableLiveData<Boolean> = loading

    private fun <T> update(data: MutableLiveData<T>, value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = value else data.postValue(value)
    }

    companion object {
        private const val TAG = "BillingManager"

        @Volatile
        private var instance: BillingManager? = null

        @Synchronized
        fun init(context: Context, config: BillingConfig) {
            if (instance == null) {
                instance = BillingManager(config).also { it.startConnection() }
            }
        }

        fun getInstance(): BillingManager =
            instance ?: throw IllegalStateException("BillingManager.init was not called")
    }
}
