/*
 * Shows a full-screen year-end sale dialog that offers in-app products, themed and titled from
 * remote config, with a countdown to the end of a configured sale day. onViewCreated binds views,
 * subscribes to the billing layer's product list and loading state, loads the per-app gift-box
 * JSON, builds the adapter and starts the fetch; results come back through onProductsLoaded and
 * onLoadingChanged rather than as return values. onProductsLoaded removes duplicate ids, applies
 * one of three filters, preselects an item and hands the list to the adapter. The current choice
 * is kept both in selectedProduct and in each Product's selected flag, and every filter clears
 * that flag first. A purchase click launches the billing flow for the selected product and closes
 * the dialog.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.video_isfresh27.R;

import ads.interstitial.RemoteConfigManager;

import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import ads.tracking.PurchaseScreenAnalytics;

import billing.PurchaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import billing.Product;

public class YearEndPurchaseFragment extends DialogFragment {

    /**
     * Product the purchase button buys; set by onProductsLoaded and onProductSelected, and reset
     * to null by showEmptyState, which also disables the button.
     */
    private Product selectedProduct;

    /**
     * Set only by filterProducts when an id matches the original or discounted key in productJson;
     * the other filter paths leave the last values, or null, which are still passed to the
     * adapter.
     */
    private Product originalProduct, discountedProduct;
    /**
     * Per-app section of the gift-box config, or an empty object for an unknown app name; null if
     * the config string never parsed, and filterProducts then swallows the resulting exception.
     */
    private JSONObject productJson;
    /**
     * showOnlyTrial comes from the arguments and is cleared by the show-all button; showAllMode is
     * only reported to analytics on purchase.
     */
    boolean showOnlyTrial = false, showAllMode = false;
    /**
     * Replaced by the arguments' list, which can be null when the key is absent, so
     * onProductsLoaded checks for null before using it.
     */
    private ArrayList<String> productIds = new ArrayList<>();

    private ImageView cancelIcon;
    private RecyclerView productList;
    private ConstraintLayout loadingView, mainLayout, purchaseItemView;
    private Button retryButton;
    private PurchaseAdapter productAdapter;
    private TextView purchaseButton, cancelInfo, showAllButton, titleText, remainTimeText, hourText,
    minuteText, secondText, hourHint, minuteHint, secondHint;
    private LinearLayout hourFrame, minuteFrame, secondFrame, timeView;
    /**
     * Its date fields are overwritten by startCountdown, so only its time zone, the device
     * default, carries over.
     */
    private final Calendar calendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenNavigationStats.logScreenNavigation(getContext(), "YearEndPurchaseScreen");
        setStyle(STYLE_NORMAL, R.style.FAQDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_new_year_sale_purchase_screen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate logs too, so a first display records the screen twice and each later resume
        // records it once more.
        ScreenNavigationStats.logScreenNavigation(getContext(), "YearEndPurchaseScreen");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the defaults hold: no trial-only mode and an empty id list, so the
        // rule-based filter is used.
        if (getArguments() != null) {
            showOnlyTrial = getArguments().getBoolean("KEY_SHOW_ONLY_TRIAL");
            productIds = getArguments().getStringArrayList("KEY_PRODUCT_IDS");
        }

        //constant view binding
        cancelIcon = view.findViewById(R.id.cancel_action);
        loadingView = view.findViewById(R.id.loading_view);
        retryButton = view.findViewById(R.id.btnRetry);
        cancelInfo = view.findViewById(R.id.cancel_info);
        showAllButton = view.findViewById(R.id.tv_show_all_products);
        productList = view.findViewById(R.id.purchase_items);
        purchaseButton = view.findViewById(R.id.btnPurchase);

        // new year sale bg view
        mainLayout = view.findViewById(R.id.main);
        titleText = view.findViewById(R.id.tv_title_of_purchase_screen);
        remainTimeText = view.findViewById(R.id.tv_remain_time);
        hourFrame = view.findViewById(R.id.hour_frame);
        minuteFrame = view.findViewById(R.id.minute_frame);
        secondFrame = view.findViewById(R.id.second_frame);
        hourText = view.findViewById(R.id.hour);
        hourHint = view.findViewById(R.id.tv_hour_hint);
        minuteText = view.findViewById(R.id.minute);
        minuteHint = view.findViewById(R.id.tv_minute_hint);
        secondText = view.findViewById(R.id.second);
        secondHint = view.findViewById(R.id.tv_second_hint);
        timeView = view.findViewById(R.id.time_view);
        //purchase view
        purchaseItemView = view.findViewById(R.id.purchase_item);

        // Must run after every view above is bound, because it sets texts and colours on them.
        setupViews();

        cancelIcon.setOnClickListener(this::onCloseClicked);
        cancelInfo.setOnClickListener(this::onCancelInfoClicked);
        retryButton.setOnClickListener(this::onRetryClicked);
        showAllButton.setOnClickListener(this::onShowAllClicked);
        purchaseButton.setOnClickListener(this::onPurchaseClicked);

        // The list stays hidden and the button disabled until products arrive or loading ends.
        productList.setVisibility(View.GONE);
        updatePurchaseButton(false);

        // loadProductJson must come before any filterProducts call, since filterProducts reads
        // productJson. The observers call into productAdapter, which setupRecycler creates a few
        // lines later; observers tied to the fragment only receive values once it is started,
        // which is after onViewCreated returns.
        observeData();
        loadProductJson();
        setupRecycler();
        startCountdown();
        // Resets the pending flag each time the screen opens; onPurchaseClicked sets it back to
        // true.
        PurchaseScreenAnalytics.getInstance().setPurchasePending(false);
    }

    /**
     * Starts a fetch only; the products and loading changes arrive through the observers
     * registered in observeData.
     */
    private void reloadProducts() {
        PurchaseManager.getInstance()
                .getBilling(requireContext())
                .fetchProducts();
    }

    /**
     * Keeps the first product for each id and preserves order, so [A, B, A'] becomes [A, B]. A
     * null list returns null, but onProductsLoaded rejects null before calling this.
     */
    private List<Product> removeDuplicates(List<Product> products) {
        if (products == null) return null;

        Set<String> ids = new HashSet<>();
        List<Product> out = new ArrayList<>();

        for (Product product : products) {
            String id = product.getProductId();
            if (!ids.contains(id)) {
                ids.add(id);
                out.add(product);
            }
        }

        return out;
    }

    // Boolean value is set to false, to remove selected state of a product
    private List<Product> filterProducts(List<Product> list) {
        // For each product: clear its selection, record it as the original or discounted offer on
        // a case-insensitive id match against productJson, then drop it if any exclusion rule
        // below holds; the survivors are sorted by compareProducts.
        List<Product> out = new ArrayList<>();
        if (list == null) return out;
        for (Product p : list) {
            p.setSelected(false);
            // getString throws when a key is missing or productJson is null; the empty catch only
            // skips the offer match, and the product still goes through the exclusion test.
            try {
                if (productJson.getString("original_product_key").equalsIgnoreCase(p.getProductId())) {
                    originalProduct = p;
                } else if (productJson.getString("discounted_product_key").equalsIgnoreCase(p.getProductId())) {
                    discountedProduct = p;
                }
            } catch (Exception e) {
            }
            // The auto-check setting decides whether the ids in isMonthlyOrWeeklyProduct or the
            // free-trial ids are hidden. The introductory flag hides either the one-year ids or
            // the intro-price id, and ad-free status decides which of the two lifetime products
            // goes. The gift-box flag hides special lifetime products when off or when ad-free,
            // and hides the ad-remover lifetime product when on. The three lifetime sale ids are
            // always hidden. Each remaining clause hides a single plan whose remote-config show
            // flag is false.
            if (AppUtils.isAdRemoverProduct(p.getProductId()) ||
                    (AppUtils.isAutoCheckEnabled(getContext()) && isMonthlyOrWeeklyProduct(p)) ||
                    (!AppUtils.isAutoCheckEnabled(getContext()) && isFreeTrialProduct(p)) ||
                    (RemoteConfigManager.getInstance().getCanIntroductoryFeature(getContext()) &&
                            isOneYearProduct(p)) ||
                    (!RemoteConfigManager.getInstance().getCanIntroductoryFeature(getContext()) &&
                            isIntroPriceProduct(p)) ||
                    (isAdFree() &&
                            p.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_lifetime")) ||
                    (!isAdFree() &&
                            p.getProductId().equals("com.draranor.video_isfresh27_lifetime_product_for_ad_free")) ||
                    (AppUtils.isSpecialLifetimeProduct(p.getProductId()) &&
                            (!RemoteConfigManager.getInstance().getCanGiftBoxFeature(getContext()) || isAdFree())) ||
                    (p.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_lifetime") &&
                            RemoteConfigManager.getInstance().getCanGiftBoxFeature(getContext())) ||
                    p.getProductId().equals("lifetime_sale_product_1") || p.getProductId().equals("lifetime_sale_product_2") ||
                    p.getProductId().equals("lifetime_sale_product_3") ||
                    (p.getProductId().equals("com.draranor.video_isfresh27_ad_remover") &&
                            !RemoteConfigManager.getInstance().getCanShowMonthlyTrialProduct(getContext())) ||
                    (p.getProductId().equals("avm_one_year_premium_sub") &&
                            !RemoteConfigManager.getInstance().getCanShowYearlyTrialProduct(getContext())) ||
                    (p.getProductId().equals("video_converter_one_week_premium_sub") &&
                            !RemoteConfigManager.getInstance().getCanShowWeeklyTrialProduct(getContext())) ||
                    (p.getProductId().equals("video_converter_one_month_premium_sub") &&
                            !RemoteConfigManager.getInstance().getCanShowMonthlyWithoutTrialProduct(getContext())) ||
                    (p.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year") &&
                            !RemoteConfigManager.getInstance().getCanShowYearlyWithoutTrialProduct(getContext())) ||
                    (p.getProductId().equals("one_week_premium_sub_without_trial") &&
                            !RemoteConfigManager.getInstance().getCanShowWeeklyWithoutTrialProduct(getContext())) ||
                    (p.getProductId().equals("yearly_pack_with_introductory_price") &&
                            !RemoteConfigManager.getInstance().getCanShowYearlyIntroductoryProduct(getContext()))) {
                continue;
            }
            out.add(p);
        }
        sortProducts(out);
        return out;
    }

    /**
     * Output follows the order of productIds, not the product order, and is not sorted: ids [B, A]
     * over products [A, B, C] give [B, A]. Ids with no product are skipped, a repeated id adds its
     * product twice, and an empty id list yields an empty result.
     */
    private List<Product> filterByIds(List<Product> products, ArrayList<String> productIds) {
        List<Product> out = new ArrayList<>();
        if (products == null) return out;
        for (String id : productIds) {
            for (Product product : products) {
                product.setSelected(false);
                if (product.getProductId().equals(id)) {
                    out.add(product);
                }
            }
        }

        return out;
    }

    /**
     * Keeps only the ids accepted by isFreeTrialProduct, with their selection cleared, sorted by
     * compareProducts.
     */
    private List<Product> filterFreeTrialProducts(List<Product> list) {
        List<Product> out = new ArrayList<>();
        if (list == null) return out;
        for (Product p : list) {
            p.setSelected(false);
            if (isFreeTrialProduct(p)) {
                out.add(p);
            }
        }
        sortProducts(out);
        return out;
    }

    private boolean isIntroPriceProduct(Product p) {
        return p.getProductId().equals("yearly_pack_with_introductory_price");
    }

    private boolean isOneYearProduct(Product p) {
        return p.getProductId().equals("avm_one_year_premium_sub") ||
                p.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year");
    }

    private boolean isMonthlyOrWeeklyProduct(Product p) {
        return p.getProductId().equals("video_converter_one_month_premium_sub") ||
                p.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year") ||
                p.getProductId().equals("one_week_premium_sub_without_trial");
    }

    /**
     * Checks the adapter's current list, not the last fetch; it is false before setupRecycler has
     * created the adapter.
     */
    private boolean hasFreeTrialProduct() {
        if (productAdapter == null) return false;

        List<Product> products = productAdapter.getPlansOrEmpty();
        for (Product p : products) {
            if (isFreeTrialProduct(p)) return true;
        }

        return false;
    }

    /**
     * Dereferences p. updatePurchaseButton calls it only when enabled is true, and every caller
     * passes true only with a non-null selectedProduct.
     */
    private boolean isFreeTrialProduct(Product p) {
        return p.getProductId().equals("com.draranor.video_isfresh27_ad_remover") ||
                p.getProductId().equals("avm_one_year_premium_sub") ||
                p.getProductId().equals("video_converter_one_week_premium_sub");
    }

    /**
     * The owner is the fragment itself, not its view lifecycle, so these observers stay registered
     * until the fragment is destroyed.
     */
    private void observeData() {
        PurchaseManager.getInstance()
                .getBilling(requireContext())
                .getProducts()
                .observe(this, this::onProductsLoaded);

        PurchaseManager.getInstance()
                .getBilling(requireContext())
                .getLoadingState()
                .observe(this, this::onLoadingChanged);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setupRecycler() {
        // The adapter reports a tap with the tapped product and its whole list, which
        // onProductSelected uses to move the selection.
        productAdapter = new PurchaseAdapter(this::onProductSelected);

        productList.setHasFixedSize(true);
        productList.setLayoutManager(
                new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        );
        productList.setAdapter(productAdapter);

        // First fetch of the products; onRetryClicked and onShowAllClicked fetch again later.
        reloadProducts();
    }

    /**
     * The deadline is 23:59:59.999 on the configured date in the default time zone. Calendar.MONTH
     * is zero-based, so a configured 11 means December.
     */
    private void startCountdown() {
        calendar.set(Calendar.YEAR, RemoteConfigManager.getInstance().getYearOfPurchaseScreen(getContext()));
        calendar.set(Calendar.MONTH, RemoteConfigManager.getInstance().getMonthOfPurchaseScreen(getContext()));
        calendar.set(Calendar.DAY_OF_MONTH, RemoteConfigManager.getInstance().getDayOfPurchaseScreen(getContext()));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        // If the deadline has passed, the duration is zero or negative and CountDownTimer.start
        // calls onFinish right away, so the time row is hidden immediately.
        new CountDownTimer(calendar.getTimeInMillis() - System.currentTimeMillis(), 1000) {
            @Override
            @SuppressLint("DefaultLocale")
            public void onTick(long l) {
                // Hours are not wrapped at 24. For example, 90,061,000 ms left gives hour 25,
                // minute 1501 % 60 = 1 and second 90061 % 60 = 1, shown as 25:01:01.
                long hour = l / (1000 * 60 * 60);
                long minute = (l / (1000 * 60)) % 60;
                long second = (l / 1000) % 60;
                hourText.setText(String.format("%02d", hour));
                minuteText.setText(String.format("%02d", minute));
                secondText.setText(String.format("%02d", second));
            }

            @Override
            public void onFinish() {
                // When time runs out the time row is removed and the purchase area gets a 50-pixel
                // top margin in its place.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) purchaseItemView.getLayoutParams();
                params.topMargin = 50;
                purchaseItemView.setLayoutParams(params);
                timeView.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Ad-free status on this screen is whatever AppUtils.isRateDialogShown reports.
     */
    private boolean isAdFree() {
        return AppUtils.isRateDialogShown(getContext());
    }

    /**
     * A null or empty delivery, or a filter that leaves nothing, shows the retry state instead of
     * the list.
     */
    private void onProductsLoaded(List<Product> products) {
        if (products == null || products.isEmpty()) {
            showEmptyState();
            return;
        }

        products = removeDuplicates(products);

        //filter relevant products
        List<Product> discountedOffers = new ArrayList<>();
        // An explicit id list takes priority. Trial-only mode also needs auto-check enabled, and
        // every other case uses the rule-based filter.
        if (productIds != null && !productIds.isEmpty()) {
            discountedOffers = filterByIds(products, productIds);
        } else if (showOnlyTrial && AppUtils.isAutoCheckEnabled(getActivity())) {
            discountedOffers = filterFreeTrialProducts(products);
        } else {
            discountedOffers = filterProducts(products);
        }

        if (discountedOffers.isEmpty()) {
            showEmptyState();
            return;
        }

        // Clear the previous selection
        if (selectedProduct != null)
            selectedProduct.setSelected(false);

        // Preselects the product whose id equals the remote-config initial option. If that id
        // appears twice, which filterByIds allows, the last match wins and both keep the selected
        // flag; with no match the first item after filtering is chosen.
        boolean isInitialOfferSet = false;
        for (Product product : discountedOffers) {
            if (product.getProductId().equals(RemoteConfigManager.getInstance().getInitialSelectedProductOption(getContext()))) {
                selectedProduct = product;
                product.setSelected(true);
                isInitialOfferSet = true;
            }
        }
        if (!isInitialOfferSet) {
            discountedOffers.get(0).setSelected(true);
            selectedProduct = discountedOffers.get(0);

        }

        //set in recycler
        productAdapter.setPlans(discountedOffers);
        // These offers are whatever filterProducts last recorded, so they can be null or out of
        // date on the id and trial paths.
        productAdapter.setReferenceOffer(originalProduct);
        productAdapter.setBaseOffer(discountedProduct);

        // setCancelInfoVisible runs after setPlans, so its free-trial check sees the list just
        // set.
        retryButton.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        updatePurchaseButton(selectedProduct != null);
        setCancelInfoVisible(true);
    }


    /**
     * On load start the list, retry and purchase controls are hidden. On load end the list is
     * shown and the retry state appears only if the adapter holds no items.
     */
    private void onLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            retryButton.setVisibility(View.GONE);
            productList.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            setCancelInfoVisible(false);
            updatePurchaseButton(false);
        } else {
            productList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            updatePurchaseButton(selectedProduct != null);
            if (productAdapter != null && productAdapter.getItemCount() == 0) showEmptyState();
        }
    }

    /**
     * Selection is matched by identity (==), so only this exact instance stays selected. The list
     * is passed back to the adapter so the rows redraw.
     */
    private void onProductSelected(Product selected, List<Product> all) {
        selected.setSelected(true);
        selectedProduct = selected;

        for (Product p : all) {
            p.setSelected(p == selected);
        }

        productAdapter.setPlans(all);
        updatePurchaseButton(true);
    }

    private void onCloseClicked(View view) {
        // Allows closing even after the fragment's state has been saved.
        dismissAllowingStateLoss();
    }

    private void onCancelInfoClicked(View view) {
        AppUtils.showErrorDialog(getContext(),
                getResources().getString(R.string.cancel_subscription_title),
                getResources().getString(R.string.cancel_info),
                false,
                null);
    }

    /**
     * Reloads productJson first, so that a config which failed to parse earlier can be used by the
     * next filterProducts call.
     */
    private void onRetryClicked(View view) {
        retryButton.setVisibility(View.GONE);
        loadProductJson();
        reloadProducts();
    }

    /**
     * Clearing showOnlyTrial sends the next delivery to filterProducts, unless productIds is
     * non-empty, which still takes priority.
     */
    private void onShowAllClicked(View view) {
        showAllMode = true;
        showOnlyTrial = false;
        showAllButton.setVisibility(View.GONE);
        FirebaseAnalytics.getInstance(getContext()).logEvent("SHOW_ALL_PRODUCTS_CLICKED", new Bundle());
        reloadProducts();
    }

    /**
     * The trial-only analytics value is read from the arguments, not from showOnlyTrial, so it
     * still reports the original request after show-all. selectedProduct must be non-null here;
     * the button is enabled only then.
     */
    private void onPurchaseClicked(View view) {
        PurchaseScreenAnalytics.getInstance().setPurchasePending(true);
        PurchaseScreenAnalytics.getInstance().setClicked(showAllMode);
        PurchaseScreenAnalytics.getInstance().setTrialOnly(getArguments() != null && getArguments().getBoolean("KEY_SHOW_ONLY_TRIAL", false));
        PurchaseManager.getInstance().setUserId("YearEndPurchaseScreen");
        PurchaseManager.getInstance()
                .getBilling(requireContext())
                .launchPurchaseFlow(getActivity(), selectedProduct.getProductDetails());

        dismissAllowingStateLoss();
    }

    /**
     * Order: the weekly trial plan first, then the weekly plan without trial, then the rest by
     * price. The lifetime ad-free product, the ad-remover lifetime product and special lifetime
     * products are pushed to the end. Prices are truncated to whole units, so 4,990,000 and
     * 4,490,000 micros both become 4 and compare equal.
     */
    private static int compareProducts(Product o1, Product o2) {
        String oneWeekPremium = "video_converter_one_week_premium_sub";
        String oneWeekPremiumWithoutTrial = "one_week_premium_sub_without_trial";
        String lifetimeAdFree = "com.draranor.video_isfresh27_lifetime_product_for_ad_free";
        String lifetimeAdRemover = "com.draranor.video_isfresh27_ad_remover_for_lifetime";

        if (o1.getProductId().equals(oneWeekPremium)) return -1;
        if (o2.getProductId().equals(oneWeekPremium)) return 1;

        if (o1.getProductId().equals(oneWeekPremiumWithoutTrial)) return -1;
        if (o2.getProductId().equals(oneWeekPremiumWithoutTrial)) return 1;

        if (o1.getProductId().equals(lifetimeAdFree)) return 1;
        if (o2.getProductId().equals(lifetimeAdFree)) return -1;

        if (o1.getProductId().equals(lifetimeAdRemover)) return 1;
        if (o2.getProductId().equals(lifetimeAdRemover)) return -1;

        if (AppUtils.isSpecialLifetimeProduct(o1.getProductId())) return 1;
        if (AppUtils.isSpecialLifetimeProduct(o2.getProductId())) return -1;

        // prices are in micros
        return (int) (o1.getPriceAmountMicros() / 1E06) - (int) (o2.getPriceAmountMicros() / 1E06);
    }

    /**
     * Picks the section of the gift-box JSON that matches the app name; any other name gives an
     * empty object. If the outer parse succeeds but the section lookup throws, productJson keeps
     * the whole outer object; if the parse itself fails, the previous value stays.
     */
    private void loadProductJson() {
        RemoteConfigManager.getInstance().initRemoteConfig(getActivity());
        String product = RemoteConfigManager.getInstance().getGiftBoxProduct(getContext());
        try {
            productJson = new JSONObject(product);
            String appName = getString(com.arthenica.ffmpegkit.R.string.app_name);

            if (appName.equalsIgnoreCase("Audio Video Manager")) {
                productJson = productJson.getJSONObject("AVM_PRODUCT");
            } else if (appName.equalsIgnoreCase("Video Converter")) {
                productJson = productJson.getJSONObject("VIDEO_CONVERTER_PRODUCT");
            } else if (appName.equalsIgnoreCase("Audio Cutter")) {
                productJson = productJson.getJSONObject("AUDIO_CUTTER_PRODUCT");
            } else {
                productJson = new JSONObject();
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Clears the selection and shows only the retry button, hiding the list, purchase button,
     * cancel info and show-all link.
     */
    private void showEmptyState() {
        selectedProduct = null;

        retryButton.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        setCancelInfoVisible(false);
        updatePurchaseButton(false);
    }

    /**
     * Used when the remote variant is 1; applyThemeV2 handles every other value. Both skip all
     * styling when the fragment has no context.
     */
    @SuppressLint({"UseCompatLoadingForDrawables","NewApi"})
    private void applyThemeV1() {
        if (getContext() == null) return;
        showAllButton.setTextColor(getContext().getColor(R.color.remaining_time_title_color_v1));
        mainLayout.setBackground(getContext().getDrawable(R.drawable.year_end_purchase_bg));
        titleText.setTextColor(getContext().getColor(R.color.title_color_v1));
        remainTimeText.setTextColor(getContext().getColor(R.color.remaining_time_title_color_v1));
        hourFrame.setBackground(getContext().getDrawable(R.drawable.button_frame));
        minuteFrame.setBackground(getContext().getDrawable(R.drawable.button_frame));
        secondFrame.setBackground(getContext().getDrawable(R.drawable.button_frame));
        purchaseButton.setBackground(getContext().getDrawable(R.drawable.purchase_initiate_button_bg));
        cancelInfo.setTextColor(getContext().getColor(R.color.cancel_info_color_v1));
    }

    @SuppressLint({"UseCompatLoadingForDrawables","NewApi"})
    private void applyThemeV2() {
        if (getContext() == null) return;
        showAllButton.setTextColor(getContext().getColor(com.arthenica.ffmpegkit.R.color.white));
        mainLayout.setBackground(getContext().getDrawable(R.drawable.year_end_purchase_bg_v2));
        titleText.setTextColor(getContext().getColor(R.color.title_color_v2));
        remainTimeText.setTextColor(getContext().getColor(com.arthenica.ffmpegkit.R.color.white));
        hourFrame.setBackground(getContext().getDrawable(R.drawable.button_frame_v2));
        minuteFrame.setBackground(getContext().getDrawable(R.drawable.button_frame_v2));
        secondFrame.setBackground(getContext().getDrawable(R.drawable.button_frame_v2));
        purchaseButton.setBackground(getContext().getDrawable(R.drawable.purchase_initiate_button_bg_v2));
        cancelInfo.setTextColor(getContext().getColor(R.color.cancel_info_color_v2));
    }

    /**
     * The free-trial label appears only when the button is enabled and the selected product is a
     * free-trial product; in every other case it reads "buy now".
     */
    private void updatePurchaseButton(boolean enabled) {
        purchaseButton.setEnabled(enabled);
        if (enabled && isFreeTrialProduct(selectedProduct)) {
            purchaseButton.setText(getString(R.string.free_trial_text));
        } else {
            purchaseButton.setText(getString(R.string.buy_now));
        }
    }

    /**
     * Texts and countdown colours are set only with a context, but a theme is still chosen either
     * way.
     */
    @SuppressLint("NewApi")
    private void setupViews(){
        if (getContext() != null){
            titleText.setText(RemoteConfigManager.getInstance().getYearEndPurchaseScreenTitle(getContext()));
            remainTimeText.setText(RemoteConfigManager.getInstance().getPurchaseScreenSubTitle(getContext()));
            hourHint.setText(getContext().getString(R.string.hours));
            minuteHint.setText(getContext().getString(R.string.minutes));
            secondHint.setText(getContext().getString(R.string.seconds));
            hourHint.setTextColor(getContext().getColor(R.color.selected_off_percent_color_v1));
            minuteHint.setTextColor(getContext().getColor(R.color.selected_off_percent_color_v1));
            secondHint.setTextColor(getContext().getColor(R.color.selected_off_percent_color_v1));
            hourText.setTextColor(getContext().getColor(R.color.selected_off_percent_color_v1));
            minuteText.setTextColor(getContext().getColor(R.color.selected_off_percent_color_v1));
            secondText.setTextColor(getContext().getColor(R.color.selected_off_percent_color_v1));
        }
        if (RemoteConfigManager.getInstance().getYearEndSalePurchaseScreenVariant(getContext()) == 1){
            applyThemeV1();
        }else {
            applyThemeV2();
        }
    }

    /**
     * Sorts the caller's list in place.
     */
    private void sortProducts(List<Product> products) {
        Collections.sort(products, (o1, o2) -> compareProducts(o1, o2));
    }

    /**
     * Cancel info and the purchase button are shown or hidden together. Show-all appears only in
     * trial-only mode when the adapter's current list contains a free-trial product.
     */
    private void setCancelInfoVisible(boolean visible) {
        cancelInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
        purchaseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && showOnlyTrial && hasFreeTrialProduct()) {
            showAllButton.setVisibility(View.VISIBLE);
        } else {
            showAllButton.setVisibility(View.GONE);
        }
    }
}
