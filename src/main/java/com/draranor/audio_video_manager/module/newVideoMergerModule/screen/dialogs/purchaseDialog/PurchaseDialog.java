/*
 * Offers one product, named by id in the arguments, alongside watch-ad and see-all-packages
 * options. The title, content and watch-ad texts come from the arguments, with string resources
 * used as fallbacks. onCreateDialog binds the views, observes the billing product list with the
 * activity as lifecycle owner, and wires the clicks. When products arrive, the one whose id equals
 * PURCHASE_ITEM fills the label and price lines and becomes selectedProduct. Each of the four
 * buttons dismisses the dialog and posts a PurchaseDialogDismissedEvent with the resolved tag;
 * only PURCHASE passes selectedProduct.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.purchaseDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import events.AppEventBus;

import billing.PurchaseManager;

import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.video_isfresh27.R;

import java.util.List;
import java.util.Locale;

import app.dialog.DialogTagResolver;
import base.BaseDialog;
import billing.Product;

public class PurchaseDialog extends BaseDialog {

    protected AppEventBus eventBus;
    protected DialogTagResolver dialogTagResolver;
    private ImageView cancelIcon;
    private TextView seeAllPackagesText;
    private TextView contentText;
    private TextView freeTrialDurationText;
    private TextView payAmountText;
    private TextView watchAdText;
    private TextView titleText;
    private View watchAdButton;
    private View purchaseButton;
    /**
     * Set in onProductsLoaded to the product matching PURCHASE_ITEM; it stays null until the
     * products load, or when none matches, and PURCHASE then posts null.
     */
    private Product selectedProduct;

    /**
     * These four keys must match the ones read in bindViews and matchesPurchaseItem; a null title,
     * content or watch-ad text later shows its string-resource fallback.
     */
    public static PurchaseDialog newInstance(String title, String content, String purchaseProductId, String watchAdTitle) {

        PurchaseDialog purchaseDialog = new PurchaseDialog();
        Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);
        args.putString("ARG_CONTENT", content);
        args.putString("PURCHASE_ITEM", purchaseProductId);
        args.putString("WATCH_AD_TITLE", watchAdTitle);
        purchaseDialog.setArguments(args);

        purchaseDialog.setEnterAnimation(DialogEnterAnimation.SLIDE_IN_FROM_RIGHT);

        return purchaseDialog;
    }

    private void onPurchaseClicked() {
        dismiss();
        String tag = dialogTagResolver.resolveTag(PurchaseDialog.this);
        eventBus.post(new PurchaseDialogDismissedEvent(tag, PurchaseDialogDismissedEvent.ClickedButton.PURCHASE, selectedProduct));
    }

    /**
     * Mapping: see-all-packages posts POSITIVE, watch-ad posts NEGATIVE, the cancel icon posts
     * NEUTRAL and the purchase button posts PURCHASE. This must run after bindViews, since it uses
     * the bound views.
     */
    private void setClickListeners() {
        seeAllPackagesText.setOnClickListener(v -> onPositiveClicked());
        watchAdButton.setOnClickListener(v -> onNegativeClicked());
        cancelIcon.setOnClickListener(v -> onNeutralClicked());
        purchaseButton.setOnClickListener(v -> onPurchaseClicked());
    }
    /**
     * Unknown ids fall back to the product's own title, and a null product gives an empty string;
     * for example, "avm_one_year_premium_sub" gives R.string.yearly. Products passed in from this
     * class have ids that matchesPurchaseItem has already checked for null, which a string switch
     * needs.
     */
    public String getButtonTitle(Product selected) {
        if (selected == null) return "";

        switch (selected.getProductId()) {
            case "com.draranor.video_isfresh27_ad_remover_only_for_lifetime":
            case "com.draranor.video_isfresh27_ad_remover_for_lifetime":
            case "com.draranor.video_isfresh27_special_price_for_lifetime":
                return getString(R.string.top_deal);
            case "com.draranor.video_isfresh27_lifetime_product_for_ad_free":
                return getString(R.string.top_deal);
            case "com.draranor.video_isfresh27_ad_remover_only_for_one_year":
            case "com.draranor.video_isfresh27_ad_remover_for_one_year":
                return getString(R.string.yearly_product_no_trial_title);
            case "com.draranor.video_isfresh27_ad_remover":
                return getString(R.string.monthly_product_title);

            case "one_week_premium_sub_without_trial":
                return getString(R.string.weekly_product_no_trial_title);
            case "avm_one_year_premium_sub":
                return getString(R.string.yearly);
            case "video_converter_one_month_premium_sub":
                return getString(R.string.monthly_product_no_trial_title);
            case "video_converter_one_week_premium_sub":
                return getString(R.string.weekly_product_title);
            case "yearly_pack_with_introductory_price":
                return getString(R.string.yearly_product_no_trial_title);
            default:
                return selected.getTitle();
        }
    }

    /**
     * Like the other button handlers, it dismisses before posting; the event carries no product.
     */
    protected void onNeutralClicked() {
        dismiss();
        String tag = dialogTagResolver.resolveTag(PurchaseDialog.this);
        eventBus.post(new PurchaseDialogDismissedEvent(tag, PurchaseDialogDismissedEvent.ClickedButton.NEUTRAL, null));
    }

    protected void onPositiveClicked() {
        dismiss();
        String tag = dialogTagResolver.resolveTag(PurchaseDialog.this);
        eventBus.post(new PurchaseDialogDismissedEvent(tag, PurchaseDialogDismissedEvent.ClickedButton.POSITIVE, null));
    }

    protected void onNegativeClicked() {
        dismiss();
        String tag = dialogTagResolver.resolveTag(PurchaseDialog.this);
        eventBus.post(new PurchaseDialogDismissedEvent(tag, PurchaseDialogDismissedEvent.ClickedButton.NEGATIVE, null));
    }


    /**
     * Final, so subclasses cannot skip creating the bus and resolver that the click handlers rely
     * on.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = AppEventBus.getInstance();
        dialogTagResolver = new DialogTagResolver(requireActivity().getSupportFragmentManager());
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext(), R.style.dialog_style);
        dialog.setContentView(R.layout.layout_purchase_dialog_v2);

        // Views must be bound before observing, because the observer may fill them as soon as the
        // product list has a value.
        bindViews(dialog);
        observeProducts();
        setClickListeners();

        // Any exception here, such as a null window, is printed and the dialog keeps its default
        // size.
        try {
            int minLengthHorizontal = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
            int minLengthVertical = (int) (getResources().getDisplayMetrics().heightPixels * 0.45);
            dialog.getWindow().setLayout(minLengthHorizontal, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setLayout(minLengthVertical, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    private void bindViews(Dialog dialog) {
        cancelIcon = dialog.findViewById(R.id.iv_cancel);
        contentText = dialog.findViewById(R.id.tv_content);
        purchaseButton = dialog.findViewById(R.id.purchase_button);
        freeTrialDurationText = dialog.findViewById(R.id.tv_free_trail_duration);
        payAmountText = dialog.findViewById(R.id.tv_pay_amount_per_month);
        watchAdButton = dialog.findViewById(R.id.watch_ad_button);
        seeAllPackagesText = dialog.findViewById(R.id.tv_see_all_packages);
        titleText = dialog.findViewById(R.id.tv_title);
        watchAdText = dialog.findViewById(R.id.tv_watch_ad);
        // Bundle.getString with a default returns the fallback when the key is missing or holds
        // null.
        if (getArguments() != null) {
            titleText.setText(getArguments().getString("ARG_TITLE", getString(R.string.premium_feature)));
            contentText.setText(getArguments().getString("ARG_CONTENT", getString(R.string.please_subscribe_or_watch_an_ad_to_unlock_premium_feature)));
            watchAdText.setText(getArguments().getString("WATCH_AD_TITLE", getString(R.string.watch_ad)));
        }
    }

    /**
     * The activity is the lifecycle owner, so this callback can fire after the dialog is gone;
     * onProductsLoaded checks isAdded for that case.
     */
    private void observeProducts() {
        PurchaseManager.getInstance().getBilling(requireActivity()).getProducts()
                .observe(requireActivity(), this::onProductsLoaded);
    }

    private void onProductsLoaded(List<Product> products) {
        // Skips a null or empty list, and a detached dialog, since getString needs an attached
        // fragment.
        if (products == null || products.isEmpty() || !isAdded()) {
            return;
        }

        // The loop does not stop at the first match, so if several products share the id, the last
        // one fills the views and is selected.
        for (Product product : products) {
            if (!matchesPurchaseItem(product)) continue;

            freeTrialDurationText.setText(getButtonTitle(product));
            // Locale.US forces a dot as decimal separator and %.2f rounds; for example, 4_990_000
            // micros prints as 4.99, giving "<then> <name> 4.99 / <period>".
            payAmountText.setText(
                    String.format(
                            Locale.US,
                            "%s %s %.2f / %s",
                            getString(R.string.then),
                            product.getName(),
                            microsToPrice(product.getPriceAmountMicros()),
                            getPeriodLabel(product)
                    )
            );
            selectedProduct = product;
        }
    }

    /**
     * True only when both ids are non-null and equal; without a PURCHASE_ITEM argument nothing
     * matches and the views keep their layout text.
     */
    private boolean matchesPurchaseItem(Product product) {
        return getArguments() != null
                && getArguments().getString("PURCHASE_ITEM", null) != null
                && product.getProductId() != null
                && product.getProductId().equals(
                getArguments().getString("PURCHASE_ITEM", null)
        );
    }

    /**
     * Prices are in micros, a millionth of the currency unit; for example, 2_500_000 becomes 2.5.
     */
    private static Double microsToPrice(double amountMicros) {
        return amountMicros / 1_000_000d;
    }

    /**
     * Any id not listed, including the lifetime ones that getButtonTitle names, falls through to
     * the lifetime label; for example, "com.draranor.video_isfresh27_ad_remover" gives monthly.
     */
    private String getPeriodLabel(Product product) {
        switch (product.getProductId()) {
            case "one_week_premium_sub_without_trial":
            case "video_converter_one_week_premium_sub":
                return getString(R.string.weekly);
            case "avm_one_year_premium_sub":
            case "com.draranor.video_isfresh27_ad_remover_only_for_one_year":
            case "com.draranor.video_isfresh27_ad_remover_for_one_year":
            case "yearly_pack_with_introductory_price":
                return getString(R.string.yearly);
            case "video_converter_one_month_premium_sub":
            case "com.draranor.video_isfresh27_ad_remover":
                return getString(R.string.monthly);
            default:
                return getString(R.string.lifetime);
        }
    }
}
