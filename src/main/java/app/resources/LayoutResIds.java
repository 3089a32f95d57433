package app.resources;

/**
 * Layout resource ids as fixed literals. Regenerating resources does not update them.
 */
public final class LayoutResIds {

    public static final int firstLayoutId = 2131558440;
    public static final int secondLayoutId = 2131558503;
    public static final int thirdLayoutId = 2131558554;
    public static final int fourthLayoutId = 2131558669;

    /** FeedbackDialog's content, its reason form and the rating picture (public.xml keeps these ids). */
    public static final int ratingDialog = firstLayoutId;
    public static final int feedbackDialog = secondLayoutId;
    public static final int ratingView = thirdLayoutId;
}
