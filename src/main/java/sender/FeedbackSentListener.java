package sender;

/** Told when a feedback message has been stored. */
public interface FeedbackSentListener {
    void onFeedbackSent();
}
