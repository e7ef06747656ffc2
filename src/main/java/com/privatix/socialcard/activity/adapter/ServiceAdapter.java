/*
 * Binds a list of Place objects to swipeable list rows. Each row shows the category name and the
 * primary phone, and a hidden panel revealed by swiping shows the address, today's working hours
 * and an info button. A new row is inflated once and its child views are cached in a
 * ServiceViewHolder stored as the row's tag; a recycled row skips that step and is only rebound.
 * The call and info buttons carry the row's data in their tags (a CallTag and the Place) for click
 * handlers elsewhere to read.
 */
package com.privatix.socialcard.activity.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatix.socialcard.R;
import com.privatix.socialcard.SocialCardApp;
import com.privatix.socialcard.net.CallTag;
import com.privatix.socialcard.widget.ServiceItem;
import com.privatix.socialcard.model.ContactRecord;
import com.privatix.socialcard.model.Place;
import com.privatix.socialcard.model.WorkTime;

import de.viktorreiser.toolbox.widget.SwipeableHiddenView;

import java.util.Collections;
import java.util.List;

public final class ServiceAdapter extends BaseServiceAdapter {
    
//---Fields---------------------------------------------------------------
    
    private List items = Collections.emptyList();
    private final Context context;
    
//---Constructors---------------------------------------------------------

    public ServiceAdapter(Context context, List items) {
        this.context = context;
        // The given list is kept by reference, so the adapter shows whatever that list holds at
        // each call.
        this.items = items;
    }
    
//---Public---------------------------------------------------------------

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row builds a holder; a recycled convertView already carries one
        // in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.service_list_item, null);
            ServiceViewHolder holder = new ServiceViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.main_phone);
            holder.phone.setTypeface(SocialCardApp.getTypeface());
            holder.callButton = (Button) convertView.findViewById(R.id.call_btn);
    
            // The hidden panel is inflated separately, wrapped in a ServiceItem and attached to
            // the row, whose root view must be a SwipeableHiddenView for the cast below to
            // succeed.
            View hiddenView = inflater.inflate(R.layout.service_list_item_hidden, null);
            
            ServiceItem newServiceItem = new ServiceItem(hiddenView);
            newServiceItem.f();
            newServiceItem.a(de.viktorreiser.toolbox.widget.b.RIGHT);
            newServiceItem.g();
            newServiceItem.d();
            newServiceItem.e();

            ((SwipeableHiddenView)convertView).a(newServiceItem);
            holder.hiddenView = newServiceItem;
            // These views live in the hidden panel, so they are looked up there rather than in the
            // row.
            holder.address = (TextView) hiddenView.findViewById(R.id.address);
            holder.workTimeText = (TextView) hiddenView.findViewById(R.id.work_time_text);
            holder.workTimeImage = (ImageView) hiddenView.findViewById(R.id.work_time_img);
            holder.infoButton = (Button) hiddenView.findViewById(R.id.info_btn);
            convertView.setTag(holder);
        }
        // From here on every text, visibility and tag is set again on each call, because a
        // recycled row still shows the previous item's data.
        ServiceViewHolder holder = (ServiceViewHolder)convertView.getTag();
        Place service = (Place) getItem(position);
    	holder.name.setText(service.getCategory().getName().toUpperCase());
    	
    	ContactRecord primaryRecord = service.getPrimaryRecord();
    	if(primaryRecord != null) {
			String phone = primaryRecord.getDisplay();
    		SpannableString ss = new SpannableString(phone);
    		// Colors the prefix up to and including the first ')'. For "(495) 123-45-67" the ')'
    		// is at index 4, so the span covers 0 to 5, that is "(495)"; with no ')' the number
    		// stays uncolored.
    		int i = phone.indexOf(")");
    		if(i != -1) {
    			ForegroundColorSpan phonePrefixSpan = 
        				new ForegroundColorSpan(context.getResources().getColor(R.color.phone_prefix));
    			ss.setSpan(phonePrefixSpan, 0, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    		holder.phone.setText(ss);
    		holder.callButton.setVisibility(View.VISIBLE);
    	} else {
    		// Without a primary record, placeholder text is shown and the call button is hidden.
    		holder.phone.setText(context.getString(R.string.phone_dummy));
    		holder.callButton.setVisibility(View.GONE);
    	}
    	// The tag is set even when the record is null, so click code must handle a CallTag with a
    	// null record.
    	holder.callButton.setTag(new CallTag(service, primaryRecord));
    	holder.address.setText(service.getAddress());
    	
    	// Null or empty work times hide both views; otherwise the entry chosen by
    	// WorkTime.findForToday supplies the icon and the period text.
    	if(service.getWorkTimes() != null && service.getWorkTimes().size() != 0) {
    		WorkTime workTime = WorkTime.findForToday(service.getWorkTimes());
    		holder.workTimeImage.setImageResource(WorkTime.getIconResId(workTime));
    		holder.workTimeText.setText(workTime.getPeriod());
    		holder.workTimeImage.setVisibility(View.VISIBLE);
    		holder.workTimeText.setVisibility(View.VISIBLE);
    	} else {
    		holder.workTimeImage.setVisibility(View.GONE);
    		holder.workTimeText.setVisibility(View.GONE);
    	}
    	
    	holder.infoButton.setTag(service);

        return convertView;
    }

}
