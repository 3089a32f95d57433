/*
 * Shows a full-screen dialog that lists purchasable products from the billing layer, lets the user
 * pick one and starts the purchase flow for it. onViewCreated binds views, observes the billing
 * LiveData for products and loading state, loads the per-app remote product config and queries
 * products. Each product update then goes through de-duplication, one of three filters, sorting
 * and a default selection before it reaches the adapter. selectedProduct is the shared state
 * behind the buy area: it decides the button label and the introductory-price text, and the buy
 * area is enabled only while it is set.
 */
package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import ads.interstitial.RemoteConfigManager;
import ads.tracking.PurchaseScreenAnalytics;
import app.dialog.ProductAdapter;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import billing.PurchaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import billing.Product;

public class InAppPurchaseFragment extends DialogFragment
        implements ProFeatureAdapter.OnFeatureToggleListener {
    /**
     * Limits the list to standard premium products when auto-check is on; set from the arguments
     * and cleared by the show-all link.
     */
    boolean showOnlyTrial = false;
    /**
     * Becomes true once the show-all link is used; it is read only when reporting a purchase to
     * analytics.
     */
    boolean showAllProducts = false;
    /**
     * Explicit product ids from the arguments. getStringArrayList returns null when the key is
     * absent, so this can become null, and onProductsLoaded checks for that.
     */
    private ArrayList<String> productIds = new ArrayList<>();
    /**
     * The per-app sub-object of the remote gift-box JSON. It stays null if parsing fails before
     * the first assignment, and then the lookups in filterAvailableProducts throw and are ignored.
     */
    private JSONObject productConfig;


    private ImageButton skipButton;
    private TextView infoText;
    private TextView howToCancelText;
    private RecyclerView productList;
    private RecyclerView premiumToolList;
    private Button retryButton;
    private TextView buyText;
    private TextView buyInfoText;
    private TextView showAllText;
    private ConstraintLayout purchaseLayout;
    private LinearLayout loadingPanel;

    private ProductAdapter productAdapter;
    private ProFeatureAdapter premiumToolAdapter;
    /**
     * The product the purchase flow is launched with; null until products load, and null again
     * after showRetryState.
     */
    private Product selectedProduct;
    /**
     * Products whose ids match the config's original and discounted keys. Only
     * filterAvailableProducts assigns them, and they keep their values across loads.
     */
    private Product originalProduct, discountedProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(getContext(), "InAppPurchaseFragment");
        // The dialog style has to be set before the dialog is created, so it is set here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, com.draranor.video_isfresh27.R.style.FAQDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.draranor.video_isfresh27.R.layout.in_app_purchase_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume as well, so the first display logs the screen both here and in
        // onCreate.
        ScreenNavigationStats.logScreenNavigation(getContext(), "InAppPurchaseFragment");
    }

    // -------------------------------------
    // ViewCreated
    // -------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            showOnlyTrial = getArguments().getBoolean("KEY_SHOW_ONLY_TRIAL");
            // May set productIds to null when the key is missing, replacing the empty default
            // list.
            productIds = getArguments().getStringArrayList("KEY_PRODUCT_IDS");
        }
        bindViews(view);
        addClickListeners();
        // The list and the buy area stay hidden and disabled until a product update selects
        // something.
        productList.setVisibility(View.GONE);
        updateBuyButton(false);
        setupPremiumToolList();
        // Observation starts before the config load and the query. LiveData delivers only once the
        // fragment is started, after this method returns, so productConfig and productAdapter
        // already exist when onProductsLoaded first runs.
        observeBillingData();
        loadProductConfig();
        setupProductList();
        // Cleared on every open; only onPurchaseClicked sets it back to true.
        PurchaseScreenAnalytics.getInstance().setPurchasePending(false);
    }

    // -------------------------------------
    // Views
    // -------------------------------------

    private void bindViews(View view) {
        skipButton = (ImageButton) view.findViewById(com.draranor.video_isfresh27.R.id.skip_btn);
        loadingPanel = (LinearLayout) view.findViewById(com.draranor.video_isfresh27.R.id.loadingPanel);
        retryButton = (Button) view.findViewById(com.draranor.video_isfresh27.R.id.retry_btn);
        howToCancelText = (TextView) view.findViewById(com.draranor.video_isfresh27.R.id.how_to_cancel);
        infoText = (TextView) view.findViewById(com.draranor.video_isfresh27.R.id.infoText);
        buyText = (TextView) view.findViewById(com.draranor.video_isfresh27.R.id.tv_buy);
        buyInfoText = (TextView) view.findViewById(com.draranor.video_isfresh27.R.id.tv_buy_info);
        showAllText = (TextView) view.findViewById(com.draranor.video_isfresh27.R.id.tv_show_all_products);
        productList = (RecyclerView) view.findViewById(com.draranor.video_isfresh27.R.id.product_list);
        premiumToolList = (RecyclerView) view.findViewById(com.draranor.video_isfresh27.R.id.premium_tool_list);
        purchaseLayout = (ConstraintLayout) view.findViewById(com.draranor.video_isfresh27.R.id.btn_purchase);
    }

    private void addClickListeners() {
        skipButton.setOnClickListener(view -> {
            onSkipClicked(view);
        });
        howToCancelText.setOnClickListener((view) -> {
            onCancelClicked(view);
        });
        retryButton.setOnClickListener((view) -> {
            onRetryClicked(view);
        });
        showAllText.setOnClickListener((view) -> {
            onShowAllClicked(view);
        });
        purchaseLayout.setOnClickListener((view) -> {
            onPurchaseClicked(view);
        });
    }

    // -------------------------------------
    // Click Events
    // -------------------------------------

    private void onSkipClicked(View view) {
        // Dismisses even when the state is already saved, instead of throwing
        // IllegalStateException.
        dismissAllowingStateLoss();
    }

    private void onCancelClicked(View view) {
        AppUtils.showErrorDialog(getContext(),
                getResources().getString(com.draranor.video_isfresh27.R.string.cancel_subscription_title),
                getResources().getString(com.draranor.video_isfresh27.R.string.cancel_info),
                false,
                null);
    }

    private void onRetryClicked(View view) {
        retryButton.setVisibility(View.GONE);
        // Reloads the remote config first so that the re-query is filtered with fresh values;
        // results come back through the observers.
        loadProductConfig();
        queryProducts();
    }

    private void onShowAllClicked(View view) {
        // Leaving trial-only mode makes the next product update use filterAvailableProducts,
        // unless explicit ids were passed in the arguments.
        showAllProducts = true;
        showOnlyTrial = false;
        showAllText.setVisibility(View.GONE);
        FirebaseAnalytics.getInstance(getContext()).logEvent("SHOW_ALL_PRODUCTS_CLICKED", new Bundle());
        queryProducts();
    }


    private void onPurchaseClicked(View view) {
        PurchaseScreenAnalytics.getInstance().setPurchasePending(true);
        // Records whether the show-all link had been used before buying.
        PurchaseScreenAnalytics.getInstance().setClicked(showAllProducts);

        if (getArguments() != null) {
            // Read from the arguments rather than from showOnlyTrial, so the requested mode is
            // reported even after show-all has cleared the field.
            PurchaseScreenAnalytics.getInstance().setTrialOnly(getArguments().getBoolean("KEY_SHOW_ONLY_TRIAL", false));
        } else {
            PurchaseScreenAnalytics.getInstance().setTrialOnly(false);
        }
        PurchaseManager.getInstance().setUserId("InAppPurchaseFragment");
        // selectedProduct is non-null here, because the buy area is enabled only through
        // updateBuyButton(true) or updateBuyButton(selectedProduct != null), and showRetryState
        // clears the selection and disables the area in the same step.
        PurchaseManager.getInstance().getBilling(requireContext()).launchPurchaseFlow(getActivity(), selectedProduct.getProductDetails());
        dismissAllowingStateLoss();
    }

    // -------------------------------------
    // Billing
    // -------------------------------------

    private void queryProducts() {
        // Returns nothing; results reach onProductsLoaded and onLoadingChanged through the
        // LiveData observed in observeBillingData.
        PurchaseManager.getInstance().getBilling(requireContext()).queryProductDetails();
    }

    private void observeBillingData() {
        // Both observers are bound to the fragment's own lifecycle, so they stop receiving updates
        // once the fragment is destroyed.
        PurchaseManager.getInstance().getBilling(requireContext()).getProductsData().observe(this, this::onProductsLoaded);
        PurchaseManager.getInstance().getBilling(requireContext()).getLoadingData().observe(this, this::onLoadingChanged);
    }

    // -------------------------------------
    // Premium Tools
    // -------------------------------------

    private void setupPremiumToolList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        premiumToolList.setLayoutManager(layoutManager);
        premiumToolList.setHasFixedSize(true);
        premiumToolAdapter = new ProFeatureAdapter(getActivity());
        premiumToolAdapter.setItems(getPremiumTools());
        premiumToolAdapter.setListener(this);
        premiumToolList.setAdapter(premiumToolAdapter);
        // Jumps to the last tool first so that the posted smooth scroll runs back over the whole
        // list. Posting waits until the list is laid out, when its scroll range is known.
        premiumToolList.scrollToPosition(premiumToolAdapter.getItemCount() - 1);
        // Slowly scroll the tool list back to the top
        premiumToolList.post(() -> {
            RecyclerView.SmoothScroller smoothScroller
                    = new SpeedScaledScroller(InAppPurchaseFragment.this, premiumToolList.getContext(), 2000);
            smoothScroller.setTargetPosition(0);
            layoutManager.startSmoothScroll(smoothScroller);
        });
    }

    /**
     * Lets SpeedScaledScroller, which is in the same package, reach the private list.
     */
    static RecyclerView getPremiumToolList(InAppPurchaseFragment fragment) {
        return fragment.premiumToolList;
    }

    @Override
    public void onItemToggled(int position) {
        // Guards against a toggle arriving before bindViews has run.
        if (premiumToolList != null) {
            // Clamps to the last index so that scrollToPosition gets a valid position, e.g. with 8
            // items, position 11 becomes 7.
            if (position >= premiumToolAdapter.getItemCount()) {
                position = premiumToolAdapter.getItemCount() - 1;
            }
            premiumToolList.scrollToPosition(position);
        }
    }

    private ArrayList<ProFeature> getPremiumTools() {
        // The app name selects the feature set; any name other than the two matched ones gets the
        // cut features.
        String appName = getActivity().getResources().getString(R.string.app_name).toLowerCase(Locale.US);
        if (appName.equalsIgnoreCase("audio video manager")) {
            return ProFeature.getAvmProFeatures(getContext());
        } else if (appName.equalsIgnoreCase("video converter")) {
            return ProFeature.getVconProFeatures(getContext());
        } else {
            return ProFeature.getCutProFeatures(getContext());
        }
    }

    // -------------------------------------
    // Product List
    // -------------------------------------

    private void setupProductList() {
        // Each tap on a product row comes back to onProductSelected.
        productAdapter = new ProductAdapter(this::onProductSelected);
        productList.setHasFixedSize(true);
        productList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        productList.setItemAnimator(new DefaultItemAnimator());
        productList.setAdapter(productAdapter);

        // The adapter must exist before any product update arrives, because onProductsLoaded uses
        // it without a null check.
        queryProducts();
    }

    private boolean isRateDialogShown() {
        return AppUtils.isRateDialogShown(getContext());
    }

    private boolean isYearlyIntroProduct(Product product) {
        return product.getProductId().equals("yearly_pack_with_introductory_price");
    }

    private boolean isOneYearProduct(Product product) {
        return product.getProductId().equals("avm_one_year_premium_sub")
                || product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year");
    }

    private boolean isMonthlyProduct(Product product) {
        return product.getProductId().equals("video_converter_one_month_premium_sub")
                || product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year")
                || product.getProductId().equals("one_week_premium_sub_without_trial");
    }

    /**
     * These are the ids that updateBuyButton labels as a free trial, and the only ones
     * filterOfferedProducts keeps.
     */
    private boolean isStandardPremiumProduct(Product product) {
        return product.getProductId().equals("com.draranor.video_isfresh27_ad_remover")
                || product.getProductId().equals("avm_one_year_premium_sub")
                || product.getProductId().equals("video_converter_one_week_premium_sub");
    }

    /**
     * Checks the adapter's current list, so it reflects the last filtered result; false when the
     * adapter has not been created yet.
     */
    private boolean hasStandardPremiumProduct() {
        if (productAdapter == null) {
            return false;
        }

        for (Product product : productAdapter.getProducts()) {
            if (isStandardPremiumProduct(product)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the first product for each id, in list order, e.g. [A, B, A] becomes [A, B]. Null
     * input gives null, though onProductsLoaded never passes null.
     */
    private List<Product> removeDuplicates(List<Product> availableProductList) {
        if (availableProductList == null) {
            return null;
        }
        Set<String> productIdSet = new HashSet<>();
        List<Product> updatedProductList = new ArrayList<>();
        for (Product product : availableProductList) {
            String productId = product.getProductId();
            if (!productIdSet.contains(productId)) {
                productIdSet.add(productId);
                updatedProductList.add(product);
            }
        }
        return updatedProductList;
    }

    /**
     * Builds the general list. Every product's selection is reset, the config's original and
     * discounted products are recorded, products caught by any exclusion branch are dropped, and
     * the rest are sorted.
     */
    private List<Product> filterAvailableProducts(List<Product> availableProductList) {
        List<Product> filteredProductList = new ArrayList<>();

        if (availableProductList == null) {
            return filteredProductList;
        }

        for (Product product : availableProductList) {
            // initially set the selected status as false for each product
            product.setSelected(false);

            // Runs before the exclusion checks, so a product can be recorded as original or
            // discounted even when it is hidden. A missing key or a null config throws, and the
            // exception is ignored.
            try {
                if (productConfig.getString("original_product_key")
                        .equalsIgnoreCase(product.getProductId())) {
                    originalProduct = product;
                } else if (productConfig.getString(
                        "discounted_product_key").equalsIgnoreCase(product.getProductId())) {
                    discountedProduct = product;
                }
            } catch (Exception e) {

            }

            // Products matching any of the following conditions are not shown
            if (AppUtils.isAdRemoverProduct(product.getProductId())) {

            } else if (AppUtils.isAutoCheckEnabled(getContext()) && isMonthlyProduct(product)) {

            } else if (!AppUtils.isAutoCheckEnabled(getContext()) && isStandardPremiumProduct(product)) {

            } else if (RemoteConfigManager.getInstance().getCanIntroductoryFeature(getContext()) && isOneYearProduct(product)) {

            } else if (!RemoteConfigManager.getInstance().getCanIntroductoryFeature(getContext()) && isYearlyIntroProduct(product)) {

            } else if (isRateDialogShown() && product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_lifetime")) {

            } else if (!isRateDialogShown() && product.getProductId().equals("com.draranor.video_isfresh27_lifetime_product_for_ad_free")) {
            } else if (AppUtils.isSpecialLifetimeProduct(product.getProductId())
                    && (!RemoteConfigManager.getInstance().getCanGiftBoxFeature(getContext()) || isRateDialogShown())) {

            } else if (product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_lifetime") &&
                    RemoteConfigManager.getInstance().getCanGiftBoxFeature(getContext())) {

            } else if (product.getProductId().equals("lifetime_sale_product_1") ||
                    product.getProductId().equals("lifetime_sale_product_2") ||
                    product.getProductId().equals("lifetime_sale_product_3")) {

            } else if (product.getProductId().equals("com.draranor.video_isfresh27_ad_remover") &&
                    !RemoteConfigManager.getInstance().getCanShowMonthlyTrialProduct(getContext())) {

            } else if (product.getProductId().equals("avm_one_year_premium_sub") &&
                    !RemoteConfigManager.getInstance().getCanShowYearlyTrialProduct(getContext())) {

            } else if (product.getProductId().equals("video_converter_one_week_premium_sub") &&
                    !RemoteConfigManager.getInstance().getCanShowWeeklyTrialProduct(getContext())) {
            } else if (product.getProductId().equals("video_converter_one_month_premium_sub") &&
                    !RemoteConfigManager.getInstance().getCanShowMonthlyWithoutTrialProduct(getContext())) {
            } else if (product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year") &&
                    !RemoteConfigManager.getInstance().getCanShowYearlyWithoutTrialProduct(getContext())) {
            } else if (product.getProductId().equals("one_week_premium_sub_without_trial") &&
                    !RemoteConfigManager.getInstance().getCanShowWeeklyWithoutTrialProduct(getContext())) {
            } else if (product.getProductId().equals("yearly_pack_with_introductory_price") &&
                    !RemoteConfigManager.getInstance().getCanShowYearlyIntroductoryProduct(getContext())) {
            } else {
                // Reached only when no exclusion branch matched. Several branches act as paired
                // switches: auto-check hides either the isMonthlyProduct ids or the
                // isStandardPremiumProduct ids, the introductory flag hides either the one-year
                // ids or the yearly intro id, and the rate-dialog flag decides which of the two
                // lifetime ids is hidden.
                filteredProductList.add(product);
            }
        }

        sortProducts(filteredProductList);

        return filteredProductList;
    }

    /**
     * The output follows the order of productIdList, not the billing list, and is not sorted: ids
     * [B, A] over products [A, B, C] give [B, A]. Ids with no matching product are skipped, and a
     * repeated id adds its product twice.
     */
    private List<Product> filterByProductIds(List<Product> availableProductList, ArrayList<String> productIdList) {
        List<Product> filteredProductList = new ArrayList<>();
        if (availableProductList == null) {
            return filteredProductList;
        }
        for (String id : productIdList) {
            for (Product product : availableProductList) {
                // initially set the selected status as false for each product
                product.setSelected(false);

                if (product.getProductId().equals(id)) {
                    filteredProductList.add(product);
                }
            }
        }
        return filteredProductList;
    }

    /**
     * The trial-only list keeps just the isStandardPremiumProduct ids, with their selection reset
     * and the usual sort applied.
     */
    private List<Product> filterOfferedProducts(List<Product> availableProductList) {
        List<Product> filteredProductList = new ArrayList<>();

        if (availableProductList == null) {
            return filteredProductList;
        }
        for (Product product : availableProductList) {

            // initially set the selected status as false for each product
            product.setSelected(false);

            if (isStandardPremiumProduct(product)) {
                filteredProductList.add(product);
            }
        }

        sortProducts(filteredProductList);

        return filteredProductList;
    }

    // -------------------------------------
    // UI State
    // -------------------------------------

    private void onLoadingChanged(Boolean isLoading) {
        // While loading, everything product-related is hidden and the buy area is disabled.
        if (isLoading) {
            retryButton.setVisibility(View.GONE);
            productList.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.VISIBLE);
            setProductsVisible(false);
            updateBuyButton(false);
        } else {
            // When loading ends, the buy area is enabled only if a product is still selected, and
            // an empty adapter switches to the retry state.
            productList.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
            updateBuyButton(selectedProduct != null);
            if (productAdapter != null && productAdapter.getItemCount() == 0) {
                showRetryState();
            }
        }
    }

    private void onProductsLoaded(List<Product> products) {
        // Null or empty results from billing show the retry state instead of an empty list.
        if (products == null || products.isEmpty()) {
            showRetryState();
            return;
        }

        List<Product> uniqueProducts = removeDuplicates(products);
        List<Product> filteredProducts;

        // Explicit ids from the arguments take priority. Trial-only filtering applies only while
        // auto-check is also enabled; otherwise the general remote-config filter is used.
        if (this.productIds != null && !this.productIds.isEmpty()) {
            filteredProducts = filterByProductIds(uniqueProducts, this.productIds);
        } else if (showOnlyTrial && AppUtils.isAutoCheckEnabled(getActivity())) {
            filteredProducts = filterOfferedProducts(uniqueProducts);
        } else {
            filteredProducts = filterAvailableProducts(uniqueProducts);
        }

        // Any filter can return an empty list, and that is handled like a failed load.
        if (filteredProducts.isEmpty()) {
            showRetryState();
            return;
        }

        // Clears the flag on the previous selection, which may not be in the new list.
        if (selectedProduct != null) {
            selectedProduct.setSelected(false);
        }

        boolean pendingSelected = false;
        for (Product product : filteredProducts) {
            // The remote-config initial option is selected if it survived filtering; otherwise the
            // first item after sorting is selected. For example, a configured id that was filtered
            // out leaves the top product selected.
            if (product.getProductId().equals(RemoteConfigManager.getInstance().getInitialSelectedProductOption(getContext()))) {
                pendingSelected = true;
                selectedProduct = product;
                product.setSelected(true);
            }
        }
        if (!pendingSelected) {
            filteredProducts.get(0).setSelected(true);
            selectedProduct = filteredProducts.get(0);
        }

        productAdapter.setProducts(filteredProducts);
        // The reference and discounted products come from the last run of filterAvailableProducts,
        // or are null if that filter has never run.
        productAdapter.setReferenceProduct(originalProduct);
        productAdapter.setSelectedProduct(discountedProduct);

        retryButton.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        updateBuyButton(selectedProduct != null);
        setProductsVisible(true);
    }

    /**
     * notifyDataSetChanged redraws every row, so the old row loses its highlight and the new one
     * gains it.
     */
    private void onProductSelected(Product product) {
        if (selectedProduct != null) {
            selectedProduct.setSelected(false);
        }
        selectedProduct = product;
        selectedProduct.setSelected(true);
        productAdapter.notifyDataSetChanged();
        updateBuyButton(true);
    }

    private void showRetryState() {
        // Clearing the selection while disabling the buy area keeps onPurchaseClicked from running
        // without a product.
        selectedProduct = null;
        retryButton.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        setProductsVisible(false);
        updateBuyButton(false);
    }

    /**
     * The flag both enables the buy area and allows the free-trial label; callers pass true only
     * when selectedProduct is set.
     */
    private void updateBuyButton(boolean updateTrialUI) {
        purchaseLayout.setEnabled(updateTrialUI);

        // The short-circuit keeps isStandardPremiumProduct from receiving a null product.
        if (updateTrialUI && isStandardPremiumProduct(selectedProduct)) {
            buyText.setText(getString(com.draranor.video_isfresh27.R.string.free_trial_text));
        } else {
            buyText.setText(getString(com.draranor.video_isfresh27.R.string.buy_now));
        }

        // When selectedProduct is null, the first getter throws; the exception is printed and
        // buyInfoText keeps its previous visibility.
        try {
            long priceMicros = selectedProduct.getIntroductoryPriceMicros();

            if (priceMicros > 0) {
                int count = selectedProduct.getIntroductoryPeriodCount();
                // Converts micros to currency units, e.g. 2990000 becomes 2.99.
                double price = (double) selectedProduct.getIntroductoryPriceMicros() / 1000000.0;
                double actualPrice = (double) selectedProduct.getPriceMicros() / 1000000.0;

                String currencySymbol = selectedProduct.getCurrencySymbol();

                // Whole amounts drop the decimals and others keep two, e.g. 3.0 becomes "3" and
                // 2.99 stays "2.99".
                String priceText = Math.floor(price) == price ?
                        String.valueOf((int) price) :
                        String.format(Locale.US, "%.2f", price);

                String actualPriceText = Math.floor(actualPrice) == actualPrice ?
                        String.valueOf((int) actualPrice) :
                        String.format(Locale.US, "%.2f", actualPrice);

                // A count of 1 gives an empty count text; any other count gives its number, e.g. 3
                // becomes "3".
                String countText = count == 1 ? "" : String.valueOf(count);

                // The arguments are, in order: the count text, the month word, the introductory
                // price and the regular price, each price prefixed with the currency symbol.
                buyInfoText.setText(String.format(getString(com.draranor.video_isfresh27.R.string.introductory_price_info),
                        countText,
                        getString(com.draranor.video_isfresh27.R.string.month),
                        currencySymbol + priceText,
                        currencySymbol + actualPriceText));
                buyInfoText.setVisibility(View.VISIBLE);
            } else {
                buyInfoText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sort products
     *
     * 1. video_converter_one_week_premium_sub
     * 2. one_week_premium_sub_without_trial
     * 3. price based operation
     * 4. special lifetime products
     * 5. the ad remover lifetime product
     * 6. the ad free lifetime product
     */
    private void sortProducts(List<Product> availableProducts) {
        Collections.sort(availableProducts, InAppPurchaseFragment::compareProducts);
    }

    /**
     * Each pair of branches checks both sides for one fixed id before falling back to price, so
     * earlier checks win when both products are fixed ids. E.g. [ad-free lifetime, 4.99 item,
     * weekly trial, 2.99 item] sorts to [weekly trial, 2.99 item, 4.99 item, ad-free lifetime].
     */
    private static int compareProducts(Product product1, Product product2) {
        if (product1.getProductId().equals("video_converter_one_week_premium_sub")) {
            return -1;
        } else if (product2.getProductId().equals("video_converter_one_week_premium_sub")) {
            return 1;
        } else if (product1.getProductId().equals("one_week_premium_sub_without_trial")) {
            return -1;
        } else if (product2.getProductId().equals("one_week_premium_sub_without_trial")) {
            return 1;
        } else if (product1.getProductId().equals("com.draranor.video_isfresh27_lifetime_product_for_ad_free")) {
            return 1;
        } else if (product2.getProductId().equals("com.draranor.video_isfresh27_lifetime_product_for_ad_free")) {
            return -1;
        } else if (product1.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_lifetime")) {
            return 1;
        } else if (product2.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_lifetime")) {
            return -1;
        } else if (AppUtils.isSpecialLifetimeProduct(product1.getProductId())) {
            return 1;
        } else if (AppUtils.isSpecialLifetimeProduct(product2.getProductId())) {
            return -1;
        } else {
            // Compares the exact prices in micros, so 4.49 is listed before 4.99.
            return Long.compare(product1.getPriceMicros(), product2.getPriceMicros());
        }
    }

    /**
     * The show-all link appears only when products are visible, trial-only mode is on and the
     * shown list contains a standard premium product.
     */
    private void setProductsVisible(boolean isVisible) {
        howToCancelText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        infoText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        purchaseLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isVisible && showOnlyTrial && hasStandardPremiumProduct()) {
            showAllText.setVisibility(View.VISIBLE);
        } else {
            showAllText.setVisibility(View.GONE);
        }
    }

    private void loadProductConfig() {
        // Remote config is initialised before the gift-box JSON is read from it.
        RemoteConfigManager.getInstance().initRemoteConfig(getActivity());
        String jsonString = RemoteConfigManager.getInstance().getGiftBoxProduct(getContext());
        try {
            // If the per-app lookup throws, productConfig keeps the whole top-level object from
            // this line. An unmatched app name gives an empty object, so later key lookups throw
            // and are ignored.
            productConfig = new JSONObject(jsonString);
            String appName = getString(R.string.app_name);
            if (appName.equalsIgnoreCase("Audio Video Manager")) {
                productConfig = productConfig.getJSONObject("AVM_PRODUCT");
            } else if (appName.equalsIgnoreCase("Video Converter")) {
                productConfig = productConfig.getJSONObject("VIDEO_CONVERTER_PRODUCT");
            } else if (appName.equalsIgnoreCase("Audio Cutter")) {
                productConfig = productConfig.getJSONObject("AUDIO_CUTTER_PRODUCT");
            } else {
                productConfig = new JSONObject();
            }
        } catch (JSONException e) {
        }

    }
}
