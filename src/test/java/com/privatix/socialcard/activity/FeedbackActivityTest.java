package com.privatix.socialcard.activity;

import static com.privatix.socialcard.TestSupport.save;
import static com.privatix.socialcard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privatix.socialcard.R;
import com.privatix.socialcard.TestSupport;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.model.Place;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Feedback screen for a service with the given id, opened with a stored Tverskaya address
     * passed in the intent.
     */
    private static ActivityController<FeedbackActivity> feedbackAbout(String serviceId) throws Exception {
        SavedAddress address = save(false, "Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094);
        Place service = new Place();
        // Only id and name are set; an id the server doesn't know, such as s99, is refused.
        service.parseJson(new JSONObject().put("id", serviceId).put("name", "Служба"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("current_address", address).putExtra("sc-service", service);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    private static void submit(FeedbackActivity activity, int type, String comment) {
        // Zero means that no type button gets checked.
        if (type != 0) {
            ((RadioButton) activity.findViewById(type)).setChecked(true);
        }
        ((EditText) activity.findViewById(R.id.comment)).setText(comment);
        activity.onSubmitClick(null);
    }

    @Test
    public void sendsFeedbackAboutAService() throws Exception {
        FeedbackActivity activity = feedbackAbout("s05").get();
        // The comment has spaces at both ends; the report must carry it trimmed.
        submit(activity, R.id.feedback_phone, " Номер не отвечает ");
        TextView label = (TextView) activity.findViewById(R.id.feedback_type_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(activity.getString(R.string.feedback_type_wrong_phone), label.getText().toString());
        waitFor(activity::isFinishing);

        JSONObject report = server.reports.get(0);
        assertEquals("s05", report.getString("serviceId"));
        // The wrong-phone type is sent as the number 2.
        assertEquals(2, report.getInt("type"));
        assertEquals("Номер не отвечает", report.getString("comment"));
        assertEquals("Москва, Тверская улица, 13", report.getString("address"));
        assertEquals(55.7612, report.getJSONObject("loc").getDouble("lat"), 1e-9);
        assertEquals("android", report.getString("platform"));
        assertEquals(activity.getString(R.string.feedback_message_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackErrors() throws Exception {
        FeedbackActivity activity = feedbackAbout("s05").get();
        // A blank comment with no type is refused at once with a toast.
        submit(activity, 0, "   ");
        assertEquals(activity.getString(R.string.feedback_no_comment_error), ShadowToast.getTextOfLatestToast());

        activity = feedbackAbout("s99").get();
        // An empty comment is accepted here, since a type is checked.
        submit(activity, R.id.feedback_time, "");
        // Effectively final copy for the lambda, because activity is reassigned above.
        FeedbackActivity unknown = activity;
        waitFor(() -> "Служба не найдена".equals(ShadowToast.getTextOfLatestToast()));
        // A server refusal keeps the screen open and no report is stored.
        assertFalse(unknown.isFinishing());
        assertTrue(server.reports.isEmpty());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, submit is refused before any request and the typed comment
        // stays.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(activity, R.id.feedback_point, "Точка не там");
        assertEquals(activity.getString(R.string.no_internet_error_text), ShadowToast.getTextOfLatestToast());
        assertEquals("Точка не там", ((EditText) activity.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void theKeyboardHidesAndShowsTheHeader() throws Exception {
        ActivityController<FeedbackActivity> controller = feedbackAbout("s05");
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        // An open hardware keyboard hides the header and title; closing it shows the header again.
        config.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
        controller.configurationChange(config);
        assertEquals(View.GONE, controller.get().findViewById(R.id.top_panel_label).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.title).getVisibility());
        config.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES;
        controller.configurationChange(config);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.top_panel_label).getVisibility());
    }
}
