package feedback;

/** The user's answer to the report prompt. */
public interface ReportPromptListener {
    void onAccepted();

    void onDeclined();
}
