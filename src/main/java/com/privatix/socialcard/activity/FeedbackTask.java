/*
 * Sends a user's feedback about one service to the server as a JSON POST while a loading dialog
 * covers the FeedbackActivity. The ApiTask lifecycle drives it: onPreExecute shows the dialog, and
 * doInBackground builds the request from the message, the category and the activity's address,
 * location and service. The onSuccess, onError and onCancelled callbacks each dismiss the dialog
 * before reacting.
 */
package com.privatix.socialcard.activity;

import android.widget.Toast;

import com.privatix.socialcard.R;
import com.privatix.socialcard.net.http.StreamUtils;
import com.privatix.socialcard.ui.LoadingDialog;
import com.privatix.socialcard.model.GeoLocation;
import com.privatix.socialcard.model.ServiceRequest;
import com.privatix.socialcard.model.response.BaseResponse;
import com.privatix.socialcard.network.ApiTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

final class FeedbackTask extends ApiTask {
	/** Активити */
	private FeedbackActivity activity;		
	/** Тип сообщения */
	private final int category;				
	/** Диалоговое окно ожидания загрузки информации с сервера */
	private final LoadingDialog loadingDialog;
	/** Текст сообщения */
	private final String message;			
	
	
	public FeedbackTask(FeedbackActivity activity, int category, String message) {
		super(activity);
		this.activity = activity;
		this.category = category;
		this.message = message;
		this.loadingDialog = new LoadingDialog(activity);		
	}
	
	
	/**
	 * Runs on the background thread and reads the activity's currentAddress, locationStore and
	 * service fields, so those must be set before the task starts.
	 */
	private BaseResponse sendFeedback() {
		final ServiceRequest request = new ServiceRequest();
		request.setComment(message);
		request.setType(category);
		request.setAddress(activity.currentAddress.toString());
		request.setLocation(new GeoLocation(activity.locationStore.getLatitude(), activity.locationStore.getLongitude()));
		request.setPlatform("android");
		request.setServiceId(activity.service.getId());

		final HttpPost httpPost = new HttpPost(StreamUtils.buildUrl(activity, R.string.report_url_postfix));
		try {
			final StringEntity entity = new StringEntity(request.toJson().toString(), HTTP.UTF_8);
			httpPost.setEntity(entity);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return executeRequest(httpPost, BaseResponse.class);
	}	
	
	
	@Override
	public final void onError(int errorCode, String message) {
		loadingDialog.dismiss();

		// 10 - нет подключения к интернету
		if (errorCode == 10) {
			Toast.makeText(activity, R.string.no_internet_error_text, Toast.LENGTH_LONG).show();
		} else if(message != null && !message.equals("")) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();						
		}
	}

	@Override
	public final void onSuccess(BaseResponse response) {
		loadingDialog.dismiss();
		activity.hideInputTextLayout();
		Toast.makeText(activity, R.string.feedback_message_sent, Toast.LENGTH_SHORT).show();
		// Closing the activity after a successful send takes the user back from the feedback
		// screen.
		activity.finish();
	}
	
	@Override
	protected final BaseResponse doInBackground(Void... params) {
		return sendFeedback();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		loadingDialog.dismiss();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		//покажем диалог ожидания
		loadingDialog.show();
	}	
}
