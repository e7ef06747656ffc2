/*
 * Screen for sending feedback about one place. onCreate requires the "current_address" and
 * "sc-service" intent extras and throws IllegalStateException when either is missing. Checking a
 * radio button stores a numeric feedback type (1 to 4) in selectedType and shows a matching label.
 * onSubmitClick turns that type and the trimmed comment into a FeedbackTask, cancelling any task
 * it started before. Keyboard configuration changes hide or show the header views, so more room is
 * left for typing.
 */
package com.privatix.socialcard.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privatix.socialcard.R;
import com.privatix.socialcard.SocialCardApp;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.address.StoredLocation;
import com.privatix.socialcard.model.Place;

public class FeedbackActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Place the feedback refers to, taken from the "sc-service" extra.
     */
    Place service;
    SavedAddress currentAddress;
    /**
     * Loaded in onCreate for whichever mode SavedAddress.isManual reports, manual or automatic.
     */
    StoredLocation locationStore;
    RadioGroup feedbackTypeGroup;
    EditText commentField;
    TextView feedbackTypeLabel;
    /**
     * Most recent task from onSubmitClick. It is kept so that a second submit can cancel it first.
     */
    private FeedbackTask submitTask;
    /**
     * Type code sent with the feedback. 0 means no type was chosen; onCheckedChanged sets 1 to 4.
     */
    private int selectedType = 0;
    private View topPanelLabel;
    private View titleView;
    private View titleViewSecond;

    // Clears the comment, unchecks the selected type and hides the type label
    static void clearForm(FeedbackActivity activity) {
        activity.commentField.setText("");
        // -1 means no button is checked, so there is nothing to uncheck.
        int checkedId = activity.feedbackTypeGroup.getCheckedRadioButtonId();
        if (checkedId != -1) {
            ((RadioButton) activity.findViewById(checkedId)).setChecked(false);
        }
        activity.feedbackTypeLabel.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The label is shown for any checked id, but only the four ids below change the text and
        // selectedType.
        feedbackTypeLabel.setVisibility(View.VISIBLE);
        switch (checkedId) {
            case R.id.feedback_point:
                // Example: checking the wrong-point button sends type 4.
                selectedType = 4;
                feedbackTypeLabel.setText(R.string.feedback_type_wrong_point);
                break;

            case R.id.feedback_time:
                selectedType = 3;
                feedbackTypeLabel.setText(R.string.feedback_type_wrong_time);
                break;

            case R.id.feedback_marker:
                selectedType = 1;
                feedbackTypeLabel.setText(R.string.feedback_type_wrong_address);
                break;

            case R.id.feedback_phone:
                selectedType = 2;
                feedbackTypeLabel.setText(R.string.feedback_type_wrong_phone);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // KEYBOARDHIDDEN_NO means a keyboard is out, so the header views are hidden to give the
        // form room. Other values, such as undefined, leave them as they are.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            topPanelLabel.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            titleViewSecond.setVisibility(View.GONE);
        } else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            topPanelLabel.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleViewSecond.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        currentAddress = (SavedAddress) getIntent().getSerializableExtra("current_address");
        // Both extras are required. Without them the activity fails at start instead of later,
        // when the feedback is built.
        if (currentAddress == null) {
            throw new IllegalStateException("No address in intent extras");
        }
        service = (Place) getIntent().getSerializableExtra("sc-service");
        if (service == null) {
            throw new IllegalStateException("No service in intent extras");
        }

        locationStore = StoredLocation.load(this, SavedAddress.isManual(this));

        ((TextView) findViewById(R.id.app_name_label)).setTypeface(SocialCardApp.getTypeface());

        feedbackTypeGroup = (RadioGroup) findViewById(R.id.feedback_type);
        // The listener is set before the label is looked up, but callbacks only come from user
        // taps after onCreate returns.
        feedbackTypeGroup.setOnCheckedChangeListener(this);

        feedbackTypeLabel = (TextView) findViewById(R.id.feedback_type_label);
        commentField = (EditText) findViewById(R.id.comment);

        topPanelLabel = findViewById(R.id.top_panel_label);
        titleView = findViewById(R.id.title);
        // Both header fields look up the same view id.
        titleViewSecond = findViewById(R.id.title);
    }

    // Hides the soft keyboard that the comment field brought up.
    void hideInputTextLayout() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentField.getWindowToken(), 0);
    }

    public void onSubmitClick(View v) {
        // The comment is trimmed, so whitespace-only input counts as empty.
        String comment = commentField.getText().toString().trim();

        // Rejected only when both parts are missing. Example: type 3 with an empty comment is sent
        // as (3, ""); type 0 with the comment "x" is sent as (0, "x").
        if (selectedType == 0 && comment.equals("")) {
            Toast.makeText(FeedbackActivity.this, R.string.feedback_no_comment_error, Toast.LENGTH_LONG).show();
        } else {
            if (submitTask != null) {
                // cancel(true) may interrupt the running task, so only one submission is in flight
                // from this screen.
                submitTask.cancel(true);
            }

            submitTask = new FeedbackTask(this, selectedType, comment);
            submitTask.execute();
        }
    }

}
