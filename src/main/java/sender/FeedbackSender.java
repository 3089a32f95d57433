package sender;

import android.content.Context;

import com.draranor.audio_video_manager.feedback.Feedback;
import com.draranor.audio_video_manager.feedback.FirebaseDatabaseKey;
import com.draranor.video_isfresh27.R;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Sends feedback to the Realtime Database under the production feedback path, app name and a
 * generated key: the user's message and e-mail with the file info, command and output info of
 * the job it is about. The listener is told on the main thread once the write succeeded.
 */
public class FeedbackSender {
    private final String feedbackPath = FirebaseDatabaseKey.PRODUCTION_ROOT.getValue()
            + FirebaseDatabaseKey.FEEDBACK.getValue();
    private final Context context;

    public FeedbackSender(Context context) {
        this.context = context;
    }

    public void sendFeedback(String email, String message, String fileInfo, String executedCommand,
                             String outputInfo, FeedbackSentListener listener) {
        Feedback feedback = new Feedback(email, message, fileInfo, executedCommand, outputInfo);
        FirebaseDatabase.getInstance().getReference()
                .child(feedbackPath)
                .child(context.getString(R.string.app_name).replaceAll("\\s+", ""))
                .push()
                .setValue(feedback)
                .addOnSuccessListener(unused -> {
                    if (listener != null) {
                        listener.onFeedbackSent();
                    }
                });
    }

    /** A message without e-mail or job details (the rating dialog's text). */
    public void send(String message) {
        sendFeedback(null, message, null, null, null, null);
    }
}
