/*
 * Shows purchasable products as a selectable RecyclerView list, with one card per Product.
 * setProducts replaces the list and refreshes it. Binding fills a card from the product's ID, its
 * price in micros and its selection flag. Taps on the card or its radio button go to
 * OnProductSelectedListener. Card styling follows Product.isSelected(), while setSelectedProduct
 * and setReferenceProduct control the struck-through old price and discount badge. Those appear
 * only on the card whose ID matches the selected product. Neither setter refreshes the list, so
 * new values appear at the next bind.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import billing.Product;

/**
 * The adapter never changes selection itself; it only reports taps, and the caller updates the
 * products and rebinds.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private OnProductSelectedListener listener;
    /**
     * Compared by product ID, not by identity, to decide which card shows the old price and
     * discount.
     */
    private Product selectedProduct;
    /**
     * Kept by reference, not copied; null counts as an empty list.
     */
    private List<Product> products;
    /**
     * Supplies the old price, its currency and the base of the discount percentage.
     */
    private Product referenceProduct;

    public ProductAdapter(OnProductSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.in_app_product_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {

        // The click handler reads products.get(position) when tapped, so it sees whatever list is
        // current at that moment.
        holder.populate(products.get(position));
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onProductSelected(products.get(position));
            }
        });
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public void setReferenceProduct(Product referenceProduct) {
        this.referenceProduct = referenceProduct;
    }

    /**
     * A null list is allowed and yields zero items.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    /**
     * Never returns null; when no list is set it returns a new empty list that is not kept.
     */
    public List<Product> getProducts() {
        return this.products == null? new ArrayList<>() : this.products;
    }

    @Override
    public int getItemCount() {
        return this.products != null? this.products.size() : 0;
    }

    public interface OnProductSelectedListener{
        void onProductSelected(Product product);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView currencyView;
        private TextView priceView;
        private TextView oldCurrencyView;
        private TextView oldPriceView;
        private ConstraintLayout discountCard;
        private TextView discountAmountView;
        private TextView extraInfoView;
        private TextView subPeriodView;
        private ImageView fireIcon;
        private ConstraintLayout productCard;
        private TextView highlightedText;
        private RadioButton checkButton;

        private View itemView;

        /**
         * Views are looked up once per holder and reused each time the holder is recycled for
         * another product.
         */
        private ProductViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            currencyView = itemView.findViewById(R.id.currency_view);
            priceView = itemView.findViewById(R.id.price_view);
            oldCurrencyView = itemView.findViewById(R.id.old_currency_view);
            oldPriceView = itemView.findViewById(R.id.old_price_view);
            highlightedText = itemView.findViewById(R.id.highlighted_txt_view);
            subPeriodView = itemView.findViewById(R.id.sub_period);
            discountAmountView = itemView.findViewById(R.id.discount_amount);
            fireIcon = itemView.findViewById(R.id.iv_fire);
            checkButton = itemView.findViewById(R.id.rb_check);
            productCard = itemView.findViewById(R.id.product_item_card);
            discountCard = itemView.findViewById(R.id.discount_card);
            extraInfoView = itemView.findViewById(R.id.extra_info);
        }

        /**
         * Derives the trial, duration and label texts from hard-coded product IDs, then applies
         * selected or unselected styling and the optional discount row.
         */
        private void populate(Product product) {
            // Micros to currency units, e.g. 4990000 becomes 4.99.
            double price = (double) product.getPriceAmountMicros() / 1E6;
            String highlightStr = getContext().getString(R.string.purchase);
            boolean freeTrial = false;
            // A duration of -1 marks an ID with no known period, which later shows the lifetime
            // label.
            int durationInDays = -1;
            int freeTrialDays = 0;
            currencyView.setText(product.getCurrency());
            // Only the two three-day-trial IDs and the yearly premium ID set freeTrial; any
            // unknown ID keeps the defaults.
            if(product.getProductId().equals("one_week_premium_sub_without_trial")) {
                durationInDays = 7;
            } else if (product.getProductId().equals("video_converter_one_week_premium_sub") ||
                    product.getProductId().equals("com.draranor.video_isfresh27_ad_remover")) {
                freeTrial = true;
                freeTrialDays = 3;
                durationInDays = 7;
            } else if(product.getProductId().equals("video_converter_one_month_premium_sub")) {
                durationInDays = 30;
            } else if(product.getProductId().equals("avm_one_year_premium_sub")){
                freeTrial = true;
                freeTrialDays = 7;
                durationInDays = 365;
            } else if(product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year")) {
                durationInDays = 365;
                highlightStr = getContext().getString(R.string.discount_info);
            } else if(product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_month")) {
                durationInDays = 30;
                price /= 1.0;
            } else if (product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_only_for_one_year")) {
                durationInDays = 365;
                highlightStr = getContext().getString(R.string.discount_info);
            } else if (product.getProductId().equals("yearly_pack_with_introductory_price")) {
                durationInDays = 365;
            }

            // Whole amounts print without decimals, e.g. 5000000 micros gives "5" and 4990000
            // gives "4.99"; Locale.US keeps the dot as the separator.
            if(Math.floor(price) == price) {
                priceView.setText(String.valueOf(String.format(Locale.US, "%d", (int) price)));
            } else {
                priceView.setText(String.valueOf(String.format(Locale.US, "%.2f",
                        price)));
            }


            boolean lifetimeProduct = product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_lifetime") ||
                    product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_only_for_lifetime") ||
                    product.getProductId().equals("com.draranor.video_isfresh27_lifetime_product_for_ad_free") ||
                    product.getProductId().equals("com.draranor.video_isfresh27_special_price_for_lifetime");
            // Lifetime IDs get the lifetime label, the four yearly IDs get yearly, the two weekly
            // IDs get weekly, and every other ID, including unknown ones, gets monthly.
            String subPeriod = lifetimeProduct ?
                    getContext().getString(R.string.lifetime) :
                    product.getProductId().equals("avm_one_year_premium_sub") ||
                            product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year") ||
                            product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_only_for_one_year") ||
                            product.getProductId().equals("yearly_pack_with_introductory_price") ? getContext().getString(R.string.yearly) :
                            product.getProductId().equals("one_week_premium_sub_without_trial") ||
                            product.getProductId().equals("video_converter_one_week_premium_sub") ? getContext().getString(R.string.weekly) : getContext().getString(R.string.monthly);
            // Lifetime products switch to the one-time text, which the expression below then
            // keeps.
            if (lifetimeProduct) {
                highlightStr = getContext().getString(R.string.one_time_buy);
            }


            // products that are neither on trial, introductory nor one-time show their billing period here
            highlightStr = freeTrial? getContext().getString(R.string.free_trial_days, freeTrialDays) :
                            product.getProductId().equals("yearly_pack_with_introductory_price") ?
                            getIntroductoryInfoText(product, highlightStr) :
                            highlightStr.equals(getContext().getString(R.string.one_time_buy)) ? highlightStr : subPeriod;

            // The expression above gives precedence in turn to trial text with its day count, the
            // introductory text for the yearly intro pack, the one-time text, and otherwise the
            // period label. That label replaces the purchase or discount strings set earlier, so
            // the one-year ad-remover ID ends up showing yearly.
            highlightedText.setText(highlightStr);

            // A positive duration always shows a count of one plus a unit; any ID with a duration
            // outside the yearly and weekly lists falls to the month unit.
            if (durationInDays > 0) {
                String unit;
                if(product.getProductId().equals("avm_one_year_premium_sub") ||
                        product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_for_one_year") ||
                        product.getProductId().equals("com.draranor.video_isfresh27_ad_remover_only_for_one_year") ||
                        product.getProductId().equals("yearly_pack_with_introductory_price")) {
                    unit = getContext().getString(R.string.year);
                } else if(product.getProductId().equals("one_week_premium_sub_without_trial") ||
                        product.getProductId().equals("video_converter_one_week_premium_sub")) {
                    unit = getContext().getString(R.string.week);
                } else {
                    unit = getContext().getString(R.string.month);
                }
                subPeriod = String.valueOf(1) + " " + unit;
            } else {
                subPeriod = getContext().getString(R.string.lifetime);
            }
            subPeriodView.setText(subPeriod);


            // A selected card gets a white background, dark texts, a gradient over the highlight
            // and period texts, and a checked radio button.
            if(product.isSelected()) {

                //apply gradient
                float height = highlightedText.getTextSize();
                // The gradient runs vertically from the top of the text to its text size height,
                // with CLAMP holding the end colors beyond that range.
                int[] colors = new int[]{Color.parseColor("#FFAC00"), Color.parseColor("#FF3200")};

                LinearGradient gradient = new LinearGradient(0.f, 0.f,
                        0.f, height, colors, null, Shader.TileMode.CLAMP);

                float height2 = subPeriodView.getTextSize();
                int[] colors2 = new int[]{Color.parseColor("#FFAC00"), Color.parseColor("#FF3200")};

                LinearGradient gradient2 = new LinearGradient(0.f, 0.f,
                        0.f, height2, colors2, null, Shader.TileMode.CLAMP);


                this.productCard.setBackground(getContext()
                        .getResources().getDrawable(R.drawable.rounded_border_white_32));

                priceView.setTextColor(getContext().getResources().getColor(R.color.light_black));
                currencyView.setTextColor(getContext().getResources().getColor(R.color.light_black));
                oldPriceView.setTextColor(getContext().getResources().getColor(R.color.light_black));
                oldCurrencyView.setTextColor(getContext().getResources().getColor(R.color.light_black));
                extraInfoView.setTextColor(getContext().getResources().getColor(R.color.light_black));

                highlightedText.getPaint().setShader(gradient);
                subPeriodView.getPaint().setShader(gradient2);
                checkButton.setChecked(true);
            } else {
                // A holder can be reused after showing a selected product, so every style set in
                // the selected branch is reset here, including the shaders.
                this.productCard.setBackground(getContext()
                        .getResources().getDrawable(R.drawable.rounded_border_transparent_32));

                highlightedText.setTextColor(getContext().getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
                subPeriodView.setTextColor(getContext().getResources().getColor(com.arthenica.ffmpegkit.R.color.white));

                priceView.setTextColor(getContext().getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
                currencyView.setTextColor(getContext().getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
                oldPriceView.setTextColor(getContext().getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
                oldCurrencyView.setTextColor(getContext().getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
                extraInfoView.setTextColor(getContext().getResources().getColor(com.arthenica.ffmpegkit.R.color.white));

                highlightedText.getPaint().setShader(null);
                subPeriodView.getPaint().setShader(null);
                checkButton.setChecked(false);
            }

            // A radio button tap reports the same product as a tap on the whole card.
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onProductSelected(product);
                }
            });

            // Hidden by default each bind, so a recycled card does not keep the discount row of
            // another product.
            int __visibility = View.GONE;

            // Needs both a reference and a selected product, and only the card with the selected
            // ID shows the row.
            if(referenceProduct != null && selectedProduct != null &&
                    product.getProductId().equals(selectedProduct.getProductId())) {
                    double __oldPrice = (double) referenceProduct.getPriceAmountMicros() / 1E6;
                    if(Math.floor(__oldPrice) == __oldPrice) {
                        oldPriceView.setText(String.valueOf(String.format(Locale.US, "%d", (int) __oldPrice)));
                    } else {
                        oldPriceView.setText(String.valueOf(String.format(Locale.US, "%.2f", __oldPrice)));
                    }
                    oldCurrencyView.setText(referenceProduct.getCurrency());
                    // The percentage compares formatted price strings with every character except
                    // digits and dots removed. For reference "$9.99" and selected "$4.99" it gives
                    // (9.99 - 4.99) / 9.99 * 100 = 50.05, and ceil makes it 51. It stays 50 when
                    // either string fails to parse or is null.
                    int discount = 50;
                    try {
                        Double selectedProductPrice = Double.valueOf(selectedProduct.getFormattedPrice().replaceAll("[^\\.0123456789]",""));
                        Double referenceProductPrice = Double.valueOf(referenceProduct.getFormattedPrice().replaceAll("[^\\.0123456789]",""));
                        discount = (int) Math.ceil((referenceProductPrice - selectedProductPrice) / referenceProductPrice * 100.0);
                    } catch (NumberFormatException e) {
                        discount = 50;
                    } catch (NullPointerException e) {
                        discount = 50;
                    }
                    discountAmountView.setText(String.format(Locale.US, "%d%%", discount));
                    oldCurrencyView.setPaintFlags(oldCurrencyView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    __visibility = View.VISIBLE;

                }

            oldCurrencyView.setVisibility(__visibility);
            oldPriceView.setVisibility(__visibility);
            discountCard.setVisibility(__visibility);

        }

        /**
         * Builds the introductory price text, such as currency then 1.99 for 1990000 micros,
         * followed by " / first month" from resources. A price of zero or less gives the yearly
         * label, and any failure reading the price returns the fallback.
         */
        private String getIntroductoryInfoText(Product product, String fallback) {
            String text;
            try {
                long introPrice = product.getIntroductoryPriceAmountMicros();
                if (introPrice <= 0) return getContext().getString(R.string.yearly);
                // Double.toString is used here rather than the two-decimal format, so 2000000
                // micros prints as 2.0.
                text = product.getCurrency() + Double.toString((double) introPrice / 1E6);
            } catch (Exception e) {
                return fallback;
            }
            try {
                String period = getContext().getString(R.string.first);
                String month = getContext().getString(R.string.month);
                text += String.format(" / %s %s", period, month);
            } catch (Exception e) {
                // keep the introductory price without the period suffix
            }
            return text;

        }

        /**
         * Taken from the item view on each call, since the holder keeps no context of its own.
         */
        private Context getContext() {
            return itemView.getContext();
        }

        /**
         * Covers the whole card; the radio button has its own listener set in populate.
         */
        private void setClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }


    }
}
