/*
 * Looks up a typed address with the platform Geocoder, using the Russian locale. If the result is
 * inside Moscow, it stores the result as the user's manually set address and location and then
 * relaunches MainActivity. onPreExecute clears the map overlays and shows a dialog that cannot be
 * cancelled, and doInBackground runs the lookup. onPostExecute dismisses the dialog and then
 * either reports an error through MainActivity or saves the result.
 */
package com.privatix.socialcard.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.privatix.socialcard.address.StoredLocation;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.ui.LoadingDialog;

import java.util.List;
import java.util.Locale;

final class GeocodeTask extends AsyncTask {
	/** Активити */
	private MainActivity activity;
	/** Геокодировщик */
	private final Geocoder geocoder;	
	/** Адрес запроса */
	private final String query;			
	/** Диалоговое окно ожидания загрузки информации с сервера */
	private final LoadingDialog loadingDialog;

	public GeocodeTask(MainActivity mainActivity, String query) {
		super();
		
		this.activity = mainActivity;
		this.query = query;
		this.loadingDialog = new LoadingDialog(mainActivity);
		this.loadingDialog.setCancelable(false);
		this.geocoder = new Geocoder(activity, new Locale("ru","RU"));
	}
	
	private List geocode() {
		List<Address> result = null;
		//с помощью встроенной функции геокодировки, ищем координаты
		try {
			// Asks for at most 100 matches. Any failure is logged and leaves the result null,
			// which onPostExecute treats like an empty list and reports as error 404.
			result = geocoder.getFromLocationName(query, 100);
		} catch (Throwable t) {
			Log.e(this.toString(), t.toString(), t);
		}
		return result;
	}
	
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return geocode();
	}	
	
	@Override
	protected final void onPostExecute(Object result) {
		List addresses = (List) result;
		super.onPostExecute(addresses);
		loadingDialog.dismiss();
		
		//если список пустой
		if (addresses == null || addresses.isEmpty()) {
			activity.showError(404);
		} else {
			//сформируем строчку, по которой будем понимать адрес пользователя
			SavedAddress address = SavedAddress.fromAddresses(addresses);
			if (!address.isMoscow()) {
				activity.showError(100002);
			} else {			
				//сохраним установленный адрес пользователя
				SavedAddress.setManual(activity, true);
				address.save(activity, true);
				StoredLocation location = new StoredLocation();
				// Only the first match supplies the stored coordinates, while the saved address is
				// built from the whole list.
				location.setLatitude(((Address) addresses.get(0)).getLatitude());
				location.setLongitude(((Address) addresses.get(0)).getLongitude());
				location.save(activity, true);

				// Finishing before starting a new MainActivity replaces the current screen instead
				// of stacking a second copy on it.
				activity.finish();
				activity.startActivity(new Intent(activity, MainActivity.class));
			}			
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		//очищаем overlay
		activity.overlays.clear();
		//показываем диалог ожидания
		loadingDialog.show();
	}

}
