/*
 * One answer step: HTML text plus an optional image asset name.
 */
package app.faq;

import com.google.gson.annotations.SerializedName;

public class FaqStep {
    @SerializedName("step")
    public String step;

    @SerializedName("image")
    public String image;
}
