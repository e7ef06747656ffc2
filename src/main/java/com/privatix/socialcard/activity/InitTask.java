/*
 * Loads the service sections for the user's location and address from the server and builds
 * MainActivity's section switch from them. onPreExecute clears the overlays and then either
 * cancels the task for an address outside Moscow or shows the loading dialog. doInBackground posts
 * a LocationRequest as JSON. onSuccess stores the sections in the activity, creates one radio
 * button and one icon per section, refreshes the map and shows the list. onError hands the error
 * code to the activity's showError.
 */
package com.privatix.socialcard.activity;

import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privatix.socialcard.R;
import com.privatix.socialcard.address.StoredLocation;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.net.http.StreamUtils;
import com.privatix.socialcard.ui.LoadingDialog;
import com.privatix.socialcard.model.CardGroup;
import com.privatix.socialcard.model.GeoLocation;
import com.privatix.socialcard.model.response.BaseResponse;
import com.privatix.socialcard.model.response.DataResponse;
import com.privatix.socialcard.model.request.LocationRequest;
import com.privatix.socialcard.network.ApiTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

final class InitTask extends ApiTask {
	/** Активити */
	private MainActivity activity;
	/** Адрес запроса */
	private final SavedAddress address;
	/** Местоположение пользователя */
	private final StoredLocation location;
	/** Диалоговое окно ожидания загрузки информации с сервера */
	private final LoadingDialog loadingDialog;

	public InitTask(MainActivity mainActivity, StoredLocation location, SavedAddress address) {
		super(mainActivity);

		this.activity = mainActivity;
		this.address = address;
		this.location = location;
        this.loadingDialog = new LoadingDialog(mainActivity);
	}

	private DataResponse sendInitRequest() {
		final HttpPost httpPost = new HttpPost(StreamUtils.buildUrl(activity, R.string.init_url_postfix));

		final LocationRequest request = new LocationRequest(new GeoLocation(location.getLatitude(), location.getLongitude()), address);

		try {
			final StringEntity entity = new StringEntity(request.toJson().toString(), HTTP.UTF_8);
			httpPost.setEntity(entity);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return (DataResponse) executeRequest(httpPost, DataResponse.class);
	}
	
	@Override
	public final void onError(int errorCode, String message) {
		loadingDialog.dismiss();
		activity.showError(errorCode);
	}

	@Override
	public final void onSuccess(BaseResponse response) {
		final DataResponse dataResponse = (DataResponse) response;
		// The sections replace the activity's list even when null or empty. In that case the
		// switch keeps its old buttons, but the list view is still shown below.
		activity.sections = dataResponse.getData().getSections();
		if (activity.sections != null && activity.sections.size() > 0) {

			final LayoutInflater inflater = activity.getLayoutInflater();
			// Clearing both containers first keeps child positions equal to section indexes, which
			// the getChildAt(index) lookups below depend on.
			activity.sectionSwitch.removeAllViews();
			activity.sectionSwitch.clearCheck();
			activity.sectionSwitchIcons.removeAllViews();

			for (int index = 0; index < activity.sections.size(); index++) {
				// inflate with a root attaches the new button and returns the root itself, so the
				// newest button is the child at position index. For three sections, the buttons
				// end up at positions 0, 1 and 2.
				RadioGroup container = (RadioGroup) inflater.inflate(R.layout.section_switch_button, activity.sectionSwitch);
				RadioButton button = (RadioButton) container.getChildAt(index);				
				// Using the section index as the view id makes the group's checked id equal to the
				// position of the chosen section.
				button.setId(index);
				//установим первый раздел выбранным по умолчанию
				if (index == 0) {
					button.setChecked(true);
				}

				final ViewGroup iconContainer = (ViewGroup) inflater.inflate(R.layout.section_switch_icon, activity.sectionSwitchIcons);
				final ImageView icon = (ImageView) iconContainer.getChildAt(index);
				icon.setImageResource(CardGroup.getIconResId(((CardGroup) activity.sections.get(index)).getId()));				
			}

			//обновим информацию по местоположениям пользователя
			MainActivity.showServicesOnMap(activity);
		}

		activity.showListView();
		loadingDialog.dismiss();
		// Lets the sensor drive orientation again only once a load succeeds; onError and
		// onCancelled leave the orientation unchanged.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	protected final BaseResponse doInBackground(Void... params) {
		return sendInitRequest();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		loadingDialog.dismiss();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		//очищаем overlay
		activity.overlays.clear();
		//адрес вне Москвы не обслуживается
		if (activity.currentAddress != null && !activity.currentAddress.isMoscow()) {
			// Cancelling before the background work starts means no request is sent, and
			// onCancelled runs instead of onSuccess or onError.
			activity.showError(100002);
			//чтобы прервать загрузку сервисов
			this.cancel(true);
		} else {				
			//покажем диалог ожидания
			loadingDialog.show();
		}
	}
}
