/*
 * One FAQ entry mapped from JSON by Gson; expanded stays false when the JSON omits it.
 */
package app.faq;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FaqItem {
    @SerializedName("question")
    public String question;
    @SerializedName("answer")
    public ArrayList<FaqStep> answer;
    @SerializedName("expanded")
    public boolean expanded = false;

}
