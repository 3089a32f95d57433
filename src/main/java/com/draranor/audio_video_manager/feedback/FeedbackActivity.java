/*
 * Shows a feedback form with an email field and a length-capped message field, and sends the
 * report through FeedbackSender when the send button is tapped. On creation it reads the input
 * info, executed command and output path from the launching intent. If an output path was given,
 * it runs a media command on it, and that command's failure log becomes the output info attached
 * to the report. Submission checks the message length, asks for confirmation when the email is
 * empty and checks the network before sending. When the sender calls back, a thanks toast is shown
 * and the screen closes.
 */
package com.draranor.audio_video_manager.feedback;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.notification.ConfirmCallback;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.video_isfresh27.R;

import app.converter.command.MediaProcessCommand;

import sender.FeedbackSentListener;
import sender.FeedbackSender;

import app.util.AppUtils;
import app.util.NetworkUtils;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise an account-pick result; any other code
     * is ignored there.
     */
    private static int REQUEST_CODE_ACCOUNT_PICK = 1;

    /**
     * Report details copied into every send. outputInfo stays null until the media command's
     * failure callback stores its log, so a report sent earlier, or sent without an output path,
     * carries no output info.
     */
    private String fileInfoMsg, executedCommand, outputFilePath, outputInfo;
    private EditText emailInput;
    private EditText messageInput;

    private Button sendButton;

    /**
     * Caps the raw message through a LengthFilter and is shown as the denominator of the counter.
     */
    private int maxMessageLength = 1000;
    private TextView charCounter;

    private Toolbar toolbar;

    private MediaProcessCommand fileInfoProcessor;

    private FeedbackSender feedbackSender;

    /**
     * Validates, then sends: a trimmed message under 20 characters only shows a toast, so 19
     * characters after trimming blocks the send while 20 passes.
     */
    private void submitFeedback() {
        String email = emailInput.getText().toString().trim();
        final String message = messageInput.getText().toString().trim();
        if (message.length() < 20) {
            showMessage(getString(R.string.feedback_min_len_msg));
            return;
        }
        // An empty email is allowed but needs confirmation. On confirm the report is sent with a
        // null email, and the network is checked only at that moment.
        if (email.isEmpty()) {
            final String msg = this.getString(R.string.empty_email_msg);
            AppUtils.showConfirmDialog(this, null, getString(R.string.warning_txt), msg, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (NetworkUtils.isNetworkAvailable(FeedbackActivity.this))
                        sendFeedbackRequest(null, message);
                    else {
                        AppUtils.showErrorDialog(FeedbackActivity.this,
                                getResources().getString(R.string.attention),
                                getResources().getString(R.string.connection_error_msg_for_feedback),
                                false, null);
                    }
                }
            });
        } else {
            // With an email present the network check runs at once; without a connection an error
            // dialog is shown and nothing is sent.
            if (NetworkUtils.isNetworkAvailable(FeedbackActivity.this))
                sendFeedbackRequest(email, message);
            else {
                AppUtils.showErrorDialog(FeedbackActivity.this,
                        getResources().getString(R.string.attention),
                        getResources().getString(R.string.connection_error_msg_for_feedback),
                        false, null);
            }
        }

    }

    private void readIntentExtras() {
        fileInfoMsg = getIntent().getStringExtra("file_info_msg_for_feedback");
        executedCommand = getIntent().getStringExtra("executed_command_for_feedback");
        outputFilePath = getIntent().getStringExtra("output_file_path_for_feedback");
        // Created before the path check, so it exists even when no command runs. Only onFailure is
        // overridden, so any other outcome of the run leaves outputInfo untouched.
        fileInfoProcessor = new MediaProcessCommand(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                // The media info of the output file is taken from the command's log on failure
                setOutputInfo(fileInfoProcessor.getOutputLog());
            }
        });
        // Without an output path extra no command runs and outputInfo stays null.
        if (outputFilePath != null) {
            ProcessingInfo processingInfo = new ProcessingInfo(Uri.parse(outputFilePath), 0L);
            fileInfoProcessor.execute(processingInfo);
        }
    }


    /**
     * Needs the layout set first, or every lookup here returns null. setupMessageInput runs last
     * because it uses charCounter and messageInput.
     */
    private void bindViews() {
        charCounter = findViewById(R.id.char_counter);
        emailInput = findViewById(R.id.et_email);
        messageInput = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        setupMessageInput();
    }

    private void setOutputInfo(String outputInfo) {
        this.outputInfo = outputInfo;
    }


    /**
     * Starts the counter at 0, then recounts on each change. The filter limits raw characters to
     * 1000 while the counter shows the trimmed length, so 998 characters plus two trailing spaces
     * reads 998 of 1000.
     */
    private void setupMessageInput() {
        updateCounter(0);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxMessageLength);
        messageInput.setFilters(filterArray);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                updateCounter(messageInput.getText().toString().trim().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must come first or getSupportActionBar returns null on the next
        // line.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up arrow behaves the same as the back button.
                onBackPressed();
            }
        });
    }

    private void showMessage(String message) {
        AppUtils.showToast(this, message, Toast.LENGTH_LONG);

    }

    private void updateCounter(int length) {
        charCounter.setText(getString(R.string.feedback_text_counter, length, maxMessageLength));
    }

    /**
     * Sends the intent-derived details together with whatever outputInfo holds at this moment. The
     * listener shows thanks and finishes the activity only when the sender calls onFeedbackSent.
     */
    private void sendFeedbackRequest(String email, String message) {
        feedbackSender.sendFeedback(email, message, fileInfoMsg, executedCommand, outputInfo, new FeedbackSentListener() {
            @Override
            public void onFeedbackSent() {
                showMessage(getString(R.string.feedback_thanks_msg));
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fills the email field with the chosen account name when an account-pick request returns
        // RESULT_OK; any other result leaves the field as it is.
        if (requestCode == REQUEST_CODE_ACCOUNT_PICK) {
            if (resultCode == RESULT_OK) {
                String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                emailInput.setText(email);
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            submitFeedback();
        }
    }

    /**
     * setContentView precedes bindViews so lookups find the views. feedbackSender is created
     * before the send button gets its listener, so a tap always has a sender.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "FeedbackActivity");
        setContentView(R.layout.activity_feedback);
        feedbackSender = new FeedbackSender(this);
        bindViews();
        setupToolbar();
        readIntentExtras();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
