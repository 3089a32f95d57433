package app.faq;

import java.util.ArrayList;

public class FaqItem {
    @p6.c_2("question")
    public String question;
    @p6.c_2("answer")
    public ArrayList<FaqStep> answer;
    /**
     * UI state toggled by taps on the row; items start collapsed.
     */
    @p6.c_2("expanded")
    public boolean expanded = false;

}
