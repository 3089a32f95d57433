package app.faq;

/**
 * One answer step: text shown as HTML and an optional asset image path.
 */
public class FaqStep {
    @p6.c_2("step")
    public String step;

    @p6.c_2("image")
    public String image;
}
