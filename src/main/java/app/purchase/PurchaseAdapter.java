/*
 * Shows billing products as selectable plan cards in a RecyclerView, reporting a tapped card with
 * the whole list to an OfferClickListener. A remote config variant picks both the card layout in
 * onCreateViewHolder and the matching theme in bind (1 for the first style, anything else for v2).
 * bind maps each product id to a title, a period label, a price and a struck-through comparison
 * price with an off percentage. When the base and reference offers are set and the row is the base
 * offer, the discount comes from the two formatted prices. Otherwise it compares the row's price
 * with the weekly default plan scaled by a per-id factor.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.video_isfresh27.R;

import ads.interstitial.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import billing.Product;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PlanViewHolder> {

    /**
     * Receives the tapped product together with the adapter's current list.
     */
    public interface OfferClickListener {
        void onOfferClick(Product offer, List<Product> allOffers);
    }

    private List<Product> plans;
    private OfferClickListener clickListener;

    /**
     * Static, so it is shared by every adapter and holder and outlives a single screen; bind
     * stores the last weekly product it binds here, and the non-discount branch of bind uses it as
     * the price base for every row.
     */
    private static Product defaultPlan;

    /**
     * Together with baseOffer, switches the row whose id equals baseOffer's id to the
     * price-comparison discount; either one left null sends all rows to the default-plan
     * calculation.
     */
    private Product referenceOffer;
    private Product baseOffer;

    public PurchaseAdapter(OfferClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns a new empty list when nothing is set; that list is not stored, so adding to it does
     * not change the adapter.
     */
    public List<Product> getPlansOrEmpty() {
        return plans == null ? new ArrayList<>() : plans;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Read on every view creation; bind reads the same value again to pick the theme, so
        // layout and theme match while the config value stays the same.
        int purchaseScreenVariant = RemoteConfigManager.getInstance().getYearEndSalePurchaseScreenVariant(parent.getContext());
        View view;
        if (purchaseScreenVariant == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.year_end_sale_purchase_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.year_end_sale_purchase_item_v2, parent, false);
        }

        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        // The click listener is replaced on each bind because holders are recycled; it captures
        // this bind's position and reads plans at click time.
        holder.bind(plans.get(position), position);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onOfferClick(plans.get(position), plans);
                }
            }
        });

    }

    public void setBaseOffer(Product baseOffer) {
        this.baseOffer = baseOffer;
    }

    public void setReferenceOffer(Product referenceOffer) {
        this.referenceOffer = referenceOffer;
    }

    /**
     * Keeps the caller's list reference and redraws every row; a null list shows zero rows through
     * getItemCount.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setPlans(List<Product> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plans != null ? plans.size() : 0;
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleText;
        private TextView weeklyCostText;
        private TextView originalCostText;
        private TextView divider;
        private ImageView selectIcon;
        private LinearLayout offPercentLayout;
        private TextView offPercentText;
        private TextView offPercentHintText;
        private TextView offPercentFirstText;
        private TextView offPercentFirstHintText;
        private CardView cardView;
        private TextView purchaseTitleText;
        private LinearLayout firstOffPercentLayout;

        /**
         * All child views are looked up once per holder and reused on every bind.
         */
        private PlanViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.originalCostText = rootView.findViewById(R.id.tvOriginalCostDetails);
            this.weeklyCostText = this.rootView.findViewById(R.id.tvCostDetailsBasedOnWeekly);

            this.titleText = this.rootView.findViewById(R.id.tv_title);
            this.purchaseTitleText = this.rootView.findViewById(R.id.tv_title_of_purchase_screen);
            this.offPercentText = this.rootView.findViewById(R.id.tvOffPercent);
            this.selectIcon = this.rootView.findViewById(R.id.ivSelectOption);
            this.cardView = this.rootView.findViewById(R.id.mainPurchaseCardView);
            this.offPercentHintText = this.rootView.findViewById(R.id.tvOffPercent_hint);
            this.divider = this.rootView.findViewById(R.id.divide);
            this.firstOffPercentLayout = rootView.findViewById(R.id.first_off_percent_view);
            this.offPercentLayout = rootView.findViewById(R.id.off_percent_view);
            this.offPercentFirstText = rootView.findViewById(R.id.tvOffPercent_first);
            this.offPercentFirstHintText = rootView.findViewById(R.id.tvOffPercent_first_hint);
        }

        private void bind(Product offer, int position) {
            // Stays -1 for ids not matched below, such as the lifetime ids, which later gives
            // those rows the lifetime label instead of a period.
            int recurringPeriod = -1;
            // Micros to units, e.g. 4990000 becomes 4.99.
            double fullPrice = offer.getPriceMicros() / 1e6;
            String pricePeriod = getContext().getString(R.string.purchase);
            boolean isFreeTrialAvailable = false;
            int freeTrialDays = 0;
            // The weekly trial ids get a 3-day free trial and the one-year subscription a 7-day
            // one; the two one-year ad remover ids switch the period label to the discount_info
            // string.
            if (offer.getProductId().equals("one_week_premium_sub_without_trial")) {
                recurringPeriod = 1;
            } else if (offer.getProductId().equals("video_converter_one_week_premium_sub") ||
                    offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover")) {
                isFreeTrialAvailable = true;
                freeTrialDays = 3;
                // have free trial for one week
                recurringPeriod = 1;
            } else if (offer.getProductId().equals("video_converter_one_month_premium_sub")) {
                recurringPeriod = 1;
            } else if (offer.getProductId().equals("avm_one_year_premium_sub")) {
                isFreeTrialAvailable = true;
                freeTrialDays = 7;
                recurringPeriod = 1;
            } else if (offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year")) {
                pricePeriod = getContext().getString(R.string.discount_info);
                recurringPeriod = 1;
            } else if (offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_month")) {
                recurringPeriod = 1;
                fullPrice = fullPrice / 1;
            } else if (offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_only_for_one_year")) {
                pricePeriod = getContext().getString(R.string.discount_info);
                recurringPeriod = 1;
            } else if (offer.getProductId().equals("yearly_pack_with_introductory_price")) {
                recurringPeriod = 1;
            }


            // Whole prices drop the decimals: 5.0 prints as "$ 5", while 4.99 prints as "$ 4.99".
            if (Math.floor(fullPrice) == fullPrice) {
                originalCostText.setText(String.valueOf(String.format(Locale.US, "%s %d", offer.getCurrencySymbol(), (int) fullPrice)));
            } else {
                originalCostText.setText(String.format(Locale.US, "%s %.2f", offer.getCurrencySymbol(), fullPrice));
            }

            String planTitle;
            // Unmatched ids fall back to the monthly title; lifetime ids also change pricePeriod
            // to the one-time-buy text, which the later step uses as their title.
            if (offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_lifetime") ||
                    offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_only_for_lifetime") ||
                    offer.getProductId().equals("com.draranor.video_isfresh27_lifetime_product_for_ad_free") ||
                    offer.getProductId().equals("com.draranor.video_isfresh27_special_price_for_lifetime")) {
                planTitle = getContext().getString(R.string.lifetime);
                pricePeriod = getContext().getString(R.string.one_time_buy);
            } else if (offer.getProductId().equals("avm_one_year_premium_sub") ||
                    offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year") ||
                    offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_only_for_one_year") ||
                    offer.getProductId().equals("yearly_pack_with_introductory_price")) {
                planTitle = getContext().getString(R.string.yearly);
            } else if (offer.getProductId().equals("one_week_premium_sub_without_trial") ||
                    offer.getProductId().equals("video_converter_one_week_premium_sub")) {
                // Binding a weekly row updates the shared default plan that later rows are
                // measured against.
                defaultPlan = offer;
                planTitle = getContext().getString(R.string.weekly);
            } else {
                planTitle = getContext().getString(R.string.monthly);
            }

            // A free trial overrides the period title, e.g. 3 days gives the free_trial_days text
            // filled with 3.
            if (isFreeTrialAvailable) {
                planTitle = getContext().getString(R.string.free_trial_days, freeTrialDays);
            } else {
                // For the introductory yearly pack, a positive intro price becomes the title, e.g.
                // 1990000 gives "$1.99" and 2000000 gives "$2.0" because a double is concatenated,
                // followed by the first-month suffix; zero or less keeps the yearly title.
                if (offer.getProductId().equals("yearly_pack_with_introductory_price")) {
                    try {
                        long introPriceMicros = offer.getIntroPriceMicros();
                        if (introPriceMicros <= 0) {
                            planTitle = getContext().getString(R.string.yearly);
                        } else {
                            planTitle = offer.getCurrencySymbol() + (introPriceMicros / 1e6);
                            try {
                                planTitle += String.format(" / %s %s",
                                        getContext().getString(R.string.first),
                                        getContext().getString(R.string.month));
                            } catch (Exception ignored) {
                                // keep the intro price without the period suffix
                            }
                        }
                    } catch (Exception exception) {
                        // If reading the intro price throws, the title falls back to the current
                        // period label.
                        planTitle = pricePeriod;
                    }
                } else if (pricePeriod.equals(getContext().getString(R.string.one_time_buy))) {
                    // Only lifetime ids set this label, so their title becomes the one-time-buy
                    // text instead of the lifetime one.
                    planTitle = pricePeriod;
                }
            }

            this.titleText.setText(planTitle);

            String recurringPlan;
            // Builds the subtitle from the count and a unit chosen by id group, e.g. "1 year" or
            // "1 week", with month for every other positive case.
            if (recurringPeriod > 0) {
                if (offer.getProductId().equals("avm_one_year_premium_sub") ||
                        offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year") ||
                        offer.getProductId().equals("com.draranor.video_isfresh27_ad_remover_only_for_one_year") ||
                        offer.getProductId().equals("yearly_pack_with_introductory_price")) {
                    recurringPlan = recurringPeriod + " " + getContext().getString(R.string.year);
                } else if (offer.getProductId().equals("one_week_premium_sub_without_trial") ||
                        offer.getProductId().equals("video_converter_one_week_premium_sub")) {
                    recurringPlan = recurringPeriod + " " + getContext().getString(R.string.week);
                } else {
                    recurringPlan = recurringPeriod + " " + getContext().getString(R.string.month);
                }
            } else {
                recurringPlan = getContext().getString(R.string.lifetime);
            }
            this.purchaseTitleText.setText(recurringPlan);

            // calculate discount
            if (referenceOffer != null && baseOffer != null && offer.getProductId().equals(baseOffer.getProductId())) {
                // Base-offer row: the struck-through price is the reference offer's price,
                // formatted with the same whole-number rule as the original price.
                double referencePrice = referenceOffer.getPriceMicros() / 1e6;

                if (Math.floor(referencePrice) == referencePrice) {
                    this.weeklyCostText.setText(String.valueOf(
                            String.format(Locale.US, "%s %d", baseOffer.getCurrencySymbol(), (int) referencePrice)));

                } else {
                    this.weeklyCostText.setText(String.valueOf(
                            String.format(Locale.US, "%s %.2f", baseOffer.getCurrencySymbol(), referencePrice)));
                }

                // 50 is used whenever the formatted prices cannot be turned into numbers.
                double discountPercent = 50;
                // calculate discount percent from formatted price and cost
                try {

                    // Keeps only digits and dots, e.g. "$4.99" becomes "4.99"; a string with no
                    // digits becomes empty and throws NumberFormatException, which leads to the 50
                    // fallback.
                    Double baseCost = Double.valueOf(baseOffer.getFormattedPrice().replaceAll("[^\\.0123456789]", ""));
                    Double referenceCost = Double.valueOf(referenceOffer.getFormattedPrice().replaceAll("[^\\.0123456789]", ""));

                    // Rounded up: a reference cost of 10 and a base cost of 4.99 give 50.1, shown
                    // as 51%.
                    discountPercent = Math.ceil((Double.valueOf(referenceCost - baseCost) / referenceCost) * 100);
                } catch (NumberFormatException | NullPointerException ex) {
                    discountPercent = 50;
                }

                this.offPercentText.setText(String.format(Locale.US, "%d%%", (int) discountPercent));
                this.offPercentFirstText.setText(String.format(Locale.US, "%d%%", (int) discountPercent));

            } else {
                // Other rows compare their own unit price with the default plan's price scaled to
                // this row's length. With a weekly default of 2.99 and a yearly row at 29.99, the
                // struck price is 155.48 (2.99 × 52). The off percentage is 80.
                Double defaultPlanBasedOnWeeklyCost = getNormalizedPrice(offer, defaultPlan, false);
                this.weeklyCostText.setText(String.format(Locale.US, "%.2f", defaultPlanBasedOnWeeklyCost));
                this.offPercentText.setText(String.format(Locale.US, "%s%%", calculateDiscountPercent(getUnitPrice(offer), defaultPlanBasedOnWeeklyCost)));
                this.offPercentFirstText.setText(String.format(Locale.US, "%s%%", calculateDiscountPercent(getUnitPrice(offer), defaultPlanBasedOnWeeklyCost)));

            }
            // Both hint labels are set on every bind because the row shows one of the two percent
            // layouts depending on its position.
            offPercentHintText.setText("OFF");
            offPercentFirstHintText.setText("OFF");

            // OR-ing the strike flag keeps any other paint flags, and applying it again on rebind
            // changes nothing.
            weeklyCostText.setPaintFlags(weeklyCostText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Both visibilities are set on every bind so a recycled holder does not keep the
            // layout from its previous position.
            if (position == 0) {
                firstOffPercentLayout.setVisibility(View.VISIBLE);
                offPercentLayout.setVisibility(View.GONE);
            } else {
                firstOffPercentLayout.setVisibility(View.GONE);
                offPercentLayout.setVisibility(View.VISIBLE);
            }

            int yearEndSalePurchaseScreenVariant =
                    RemoteConfigManager.getInstance().getYearEndSalePurchaseScreenVariant(getContext());
            if (yearEndSalePurchaseScreenVariant == 1) {
                applyTheme(getContext(), offer);
            } else {
                applyThemeV2(getContext(), offer);
            }
        }


        /**
         * Converts the product's micros price to units.
         */
        public static Double getUnitPrice(Product product) {
            return microsToUnits(product.getPriceMicros());
        }

        /**
         * Starts from the reference product's unit price and multiplies it by a factor picked from
         * the offer's id: 120 for lifetime ids, 52 for yearly ids, 2 for weekly ids and 4 for the
         * monthly group. Unknown ids, or isFormatted true, leave the unit price unchanged. For
         * example, a reference of 2.99 with a lifetime offer gives 358.8.
         */
        public static Double getNormalizedPrice(Product offer, Product referenceOffer, boolean isFormatted) {
            Double normalizedPrice = getUnitPrice(referenceOffer);

            if (!isFormatted) {
                switch (offer.getProductId()) {
                    case "com.draranor.video_isfresh27_ad_remover_for_lifetime":
                    case "com.draranor.video_isfresh27_ad_remover_only_for_lifetime":
                    case "com.draranor.video_isfresh27_special_price_for_lifetime":
                    case "com.draranor.video_isfresh27_lifetime_product_for_ad_free":
                        normalizedPrice *= 120;
                        break;
                    case "avm_one_year_premium_sub":
                    case "com.draranor.video_isfresh27_ad_remover_only_for_one_year":
                    case "com.draranor.video_isfresh27_ad_remover_for_one_year":
                    case "yearly_pack_with_introductory_price":
                        normalizedPrice *= 52;
                        break;
                    case "one_week_premium_sub_without_trial":
                    case "video_converter_one_week_premium_sub":
                        normalizedPrice *= 2;
                        break;
                    case "com.draranor.video_isfresh27_ad_remover_for_one_month":
                    case "video_converter_one_month_premium_sub":
                    case "com.draranor.video_isfresh27_ad_remover":
                        normalizedPrice *= 4;
                        break;
                }
            }

            return normalizedPrice;
        }

        private Context getContext() {
            return rootView.getContext();
        }

        /**
         * E.g. 4990000 gives 4.99.
         */
        public static Double microsToUnits(double price) {
            return price / 1e6;
        }

        /**
         * Both the selected and deselected paths style the same views, so a recycled holder never
         * keeps the previous row's selection look.
         */
        private void applyTheme(Context context, Product offer) {
            if (offer.isSelected()) {
                applySelectedTheme(context);
            } else {
                applyDeselectedTheme(context);
            }
        }

        @SuppressLint("NewApi")
        private void applyThemeV2(Context context, Product offer) {
            // In v2 the percent text is white for both selected and deselected cards.
            offPercentText.setTextColor(context.getColor(com.arthenica.ffmpegkit.R.color.white));
            offPercentHintText.setTextColor(context.getColor(com.arthenica.ffmpegkit.R.color.white));

            if (offer.isSelected()) {
                applySelectedThemeV2(context);
            } else {
                applyDeselectedThemeV2(context);
            }
        }

        private void setOnClickListener(View.OnClickListener clickListener) {
            this.rootView.setOnClickListener(clickListener);
        }

        @SuppressLint({"UseCompatLoadingForDrawables", "NewApi"})
        private void applyDeselectedTheme(Context context) {
            offPercentText.setTextColor(context.getColor(R.color.deselected_off_percent_color_v1));
            offPercentHintText.setTextColor(context.getColor(R.color.deselected_off_percent_color_v1));

            offPercentLayout.setBackground(context.getDrawable(R.drawable.deselected_offer_bg));

            cardView.setBackground(context.getDrawable(R.drawable.year_end_sale_deselected_bg));
            selectIcon.setImageResource(R.drawable.deselected_icon);

            titleText.setTextColor(context.getColor(com.arthenica.ffmpegkit.R.color.white));
        }

        @SuppressLint({"UseCompatLoadingForDrawables", "NewApi"})
        private void applyDeselectedThemeV2(Context context) {
            titleText.setTextColor(context.getColor(com.arthenica.ffmpegkit.R.color.white));
            originalCostText.setTextColor(context.getColor(com.arthenica.ffmpegkit.R.color.white));
            weeklyCostText.setTextColor(context.getColor(R.color.cost_base_weekly_deselected_color));
            purchaseTitleText.setTextColor(context.getColor(com.arthenica.ffmpegkit.R.color.white));
            divider.setTextColor(context.getColor(com.arthenica.ffmpegkit.R.color.white));

            offPercentLayout.setBackground(context.getDrawable(R.drawable.deselected_offer_bg_v2));

            cardView.setBackground(context.getDrawable(R.drawable.year_end_sale_deselected_bg_v2));

            selectIcon.setImageResource(R.drawable.deselected_icon);
            // The tint is only applied here; the selected v2 path clears it, because the same
            // ImageView can be rebound for a selected row.
            selectIcon.setColorFilter(context.getColor(R.color.deselect_icon_color_v2));

        }

        @SuppressLint({"UseCompatLoadingForDrawables", "NewApi"})
        private void applySelectedTheme(Context context) {
            offPercentText.setTextColor(context.getColor(R.color.selected_off_percent_color_v1));
            offPercentHintText.setTextColor(context.getColor(R.color.selected_off_percent_color_v1));
            offPercentLayout.setBackground(context.getDrawable(R.drawable.selected_offer_bg));

            cardView.setBackground(context.getDrawable(R.drawable.year_end_sale_selected_bg));

            selectIcon.setImageResource(R.drawable.selected_icon);

            titleText.setTextColor(context.getColor(R.color.selected_title_color_v1));
        }

        @SuppressLint({"UseCompatLoadingForDrawables", "NewApi"})
        private void applySelectedThemeV2(Context context) {
            titleText.setTextColor(context.getColor(R.color.selected_off_percent_color_v1));

            originalCostText.setTextColor(context.getColor(R.color.selected_off_percent_color_v1));

            weeklyCostText.setTextColor(context.getColor(R.color.cost_base_weekly_selected_color));

            purchaseTitleText.setTextColor(context.getColor(R.color.selected_off_percent_color_v1));
            divider.setTextColor(context.getColor(R.color.selected_off_percent_color_v1));


            offPercentLayout.setBackground(context.getDrawable(R.drawable.selected_offer_bg_v2));

            cardView.setBackground(context.getDrawable(R.drawable.year_end_sale_selected_bg_v2));

            // Removes the tint that the deselected v2 path may have left on this recycled icon
            // before setting the selected image.
            selectIcon.clearColorFilter();

            selectIcon.setImageResource(R.drawable.selected_icon_v2);

        }

        /**
         * Computes (base - price) × 100 / base and truncates toward zero with the int cast. With
         * 155.48 and 29.99 the result is 80. A price above the base gives a negative result: 10
         * against 8 gives -25.
         */
        public int calculateDiscountPercent(Double weeklyPrice, Double averageChargedMonthlyPrice) {
            return (int) (((averageChargedMonthlyPrice - weeklyPrice) * 100) / averageChargedMonthlyPrice);
        }
    }
}
