/*
 * Shows one service's details: its name and address, a table of opening hours grouped by period
 * with today highlighted, and a tappable row for each phone contact. onCreate reads the service
 * and the user's current address from the intent, works out today's index and then calls
 * fillViews. Tapping a phone row starts a CallLogger and dials the number. When the logger reports
 * the end of the call, onCallEnded sends the call duration to the server through PhoneCallTask.
 * The menu and the map button pass the same two extras on to the feedback and map screens.
 */
package com.privatix.socialcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatix.socialcard.R;
import com.privatix.socialcard.SocialCardApp;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.net.CallLogger;
import com.privatix.socialcard.net.CallTag;
import com.privatix.socialcard.net.ServiceClickListener;
import com.privatix.socialcard.model.ContactRecord;
import com.privatix.socialcard.model.Place;
import com.privatix.socialcard.model.WeekSchedule;
import com.privatix.socialcard.model.WorkTime;
import com.privatix.socialcard.network.PhoneCallTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ServiceInfoActivity extends Activity implements ServiceClickListener {
	/** Колонка, содержащая адрес */
	private TextView addressView;
	/** Колонка, содержащая информацию о текущем адресе */
	private TextView currentAddressView;
	/** Колонка, содержащая имя */
	private TextView nameView;
	/** Контейнер для телефонов */
	private ViewGroup recordsView;
	/** Построение таблицы времени работы */
	private ViewGroup workTimesView;

	private Place service;
	/**
	 * Today's day of the week, from 0 for Monday to 6 for Sunday. It is set in onCreate and
	 * compared with each WorkTime's day number.
	 */
	private int todayIndex;

	private SavedAddress currentAddress;


	private void fillViews() {
		addressView.setText(service.getAddress());
		nameView.setText(service.getName());

		if (service.getWorkTimes() != null && service.getWorkTimes().size() > 0) {
			// A LinkedHashMap keeps periods in the order they first appear in the schedule, so
			// sections are drawn in that order. Days that share a period string land in one list.
			final LinkedHashMap<String, List<WorkTime>> workWeeks = new LinkedHashMap<String, List<WorkTime>>();

			final WeekSchedule weekSchedule = new WeekSchedule(service.getWorkTimes());
			for (WorkTime workTime : (Iterable<WorkTime>) weekSchedule) {
				final List<WorkTime> period = workWeeks.get(workTime.getPeriod());
				if (period != null) {
					period.add(workTime);
				} else {
					final List<WorkTime> wk = new ArrayList<WorkTime>();
					wk.add(workTime);
					workWeeks.put(workTime.getPeriod(), wk);
				}
			}

			for (String period : workWeeks.keySet()) {
				addWorkTimeSection(period, workWeeks.get(period));				
			}
		} else {
			// With no work times at all, the whole hours table is hidden.
			workTimesView.setVisibility(View.GONE);
		}
		
		if (service.getRecords() != null && service.getRecords().size() > 0) {
			for (ContactRecord record : (List<ContactRecord>) service.getRecords()) {
				// Each contact gets its own inflated row, which is added to recordsView in the
				// order of the service's record list.
				final View root = getLayoutInflater().inflate(R.layout.record_call, null);

				final TextView name = (TextView) root.findViewById(R.id.name);
				name.setText(record.getName());

				final TextView phone = (TextView) root.findViewById(R.id.phone);
				phone.setTypeface(SocialCardApp.getTypeface());
				String display = record.getDisplay();

				// установим отображение префикса кода другим цветом
				SpannableString str = new SpannableString(display);
				// Colours everything up to and including the first closing parenthesis. For a
				// display of "(495) 123-45-67", indexOf returns 4 and the span covers positions 0
				// to 4, which is "(495)". Numbers without ")" are shown in a single colour.
				final int indexOf = display.indexOf(")");
				if (indexOf != -1) {
					ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.phone_prefix));
					str.setSpan(span, 0, indexOf + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} 
				phone.setText(str);
				// The tag carries the service and record that onCallClick reads back from the
				// tapped view.
				root.setTag(new CallTag(service, record));

				recordsView.addView(root);
			}
		}
	}

	private void addWorkTimeSection(String period, List<WorkTime> workWeek) {
		getLayoutInflater().inflate(R.layout.work_time_week, workTimesView);
		// Inflating with workTimesView as root appends the section to it, so the last child is the
		// section just created.
		final View todayLayout = workTimesView.getChildAt(workTimesView.getChildCount() - 1);

		TextView workTimePeriod = (TextView) todayLayout.findViewById(R.id.work_time_period);
		workTimePeriod.setText(period);
		
		for (WorkTime workTime : workWeek) {
			int currentDayIndex = workTime.getNumberOfDay();

			//если это сегоднешний день, то его фон подсветим
			if (currentDayIndex == todayIndex) {
				todayLayout.setBackgroundResource(R.drawable.current_worktime_selection);
			}

			final ImageView dayView = (ImageView) todayLayout.findViewById(WorkTime.getTextResId(workTime));
			// Day indexes 5 and 6, which are Saturday and Sunday in the Monday-based numbering,
			// get a different marker from days 0 to 4.
			if (currentDayIndex > 4) {
				dayView.setImageResource(R.drawable.workday_light_04);
			} else {
				dayView.setImageResource(R.drawable.workday_light_02);
			}
		}
	}


	/**
	 * Listener callback for the CallLogger that onCallClick creates with this activity as its
	 * listener. It reports the service id, the phone number and the call duration.
	 */
	@Override
	public final void onCallEnded(long callDuration, Place service, ContactRecord record) {
		// notify open record
		new PhoneCallTask(this, service.getId(), record.getPhone(), callDuration)
				.execute();
	}

	/**
	 * Views without a CallTag do nothing. ACTION_CALL places the call directly instead of opening
	 * the dialer, which requires the CALL_PHONE permission.
	 */
	public void onCallClick(View v) {
		final CallTag tag = (CallTag) v.getTag();
		if (tag != null) {
			final CallLogger callLogger = new CallLogger(this, this, tag.service, tag.record);
			callLogger.log();

			final Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tag.record.getPhone()));
			startActivity(call);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_info);

		service = (Place) getIntent().getSerializableExtra("sc-service");
		currentAddress = (SavedAddress) getIntent().getSerializableExtra("current_address");
		if (service == null || currentAddress == null) {
			throw new IllegalStateException("No service in extra");
		}

		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		// узнаем сегоднешний день недели
		// из numberOfDay вычитаем 2 так как
		// 1 в java - это воскресенье
		// 2 - понедельник
		// а у нас 0 это понедельник и поэтому - 2
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 2;

		// воскресенье становится последним днем недели (6)
		if (dayOfWeek < 0)
			dayOfWeek = dayOfWeek + 7;

		// Worked example: Saturday gives 7 - 2 = 5, and Sunday gives 1 - 2 = -1, which wraps to 6.
		todayIndex = dayOfWeek;

		addressView = (TextView) findViewById(R.id.address);
		nameView = (TextView) findViewById(R.id.name);
		recordsView = (ViewGroup) findViewById(R.id.records);
		workTimesView = (ViewGroup) findViewById(R.id.work_time);
		currentAddressView = (TextView) findViewById(R.id.current_address);
		
		TextView appNameText = (TextView) findViewById(R.id.app_name_label);
		appNameText.setTypeface(SocialCardApp.getTypeface());

		//обновляем отображения адреса пользователя
		if (currentAddress != null) {
			currentAddressView.setText(currentAddress.toString());
		}
		// GeocodeTask sets the manual flag when the user enters an address by hand, and the icon
		// marks that case.
		if (SavedAddress.isManual(this)) {
			currentAddressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_icon_placed, 0, 0, 0);
		} else {
			currentAddressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_icon, 0, 0, 0);
		}

		fillViews();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.service_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_feedback:
			final Intent intent = new Intent(this, FeedbackActivity.class);
			// The feedback screen needs the same two extras that this screen requires, under the
			// same keys.
			intent.putExtra("current_address", currentAddress);
			intent.putExtra("sc-service", service);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void onShowOnMapClick(View v) {
		final Intent intent = new Intent(this, ServiceMapActivity.class);
		intent.putExtra("sc-service", service);
		intent.putExtra("current_address", currentAddress);
		startActivity(intent);
	}

}
