/*
 * Backs a list of installed apps, with one row per app showing its icon, name and a switch. The
 * switch reflects the boolean preference stored under that app's package name. getView recycles
 * rows through ViewHolder, and a tap on the row body flips the stored value and the switch
 * together. Taps on the switch itself go to the listener passed in, which finds the row through
 * the position tag. update swaps in a new list and redraws.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.Model.InstalledAppsData;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.R;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.Shared;

import java.util.ArrayList;

public class AdaptorInstalledApps extends BaseAdapter {
    Context context;
    /**
     * This list is the only data source. getCount and every row read from it, and update replaces
     * it.
     */
    ArrayList<InstalledAppsData> installedAppsList;
    View.OnClickListener onClickListener;

    public AdaptorInstalledApps(Context context, ArrayList<InstalledAppsData> installedAppsList, View.OnClickListener onClickListener) {
        this.context = context;
        this.installedAppsList = installedAppsList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return installedAppsList.size();
    }

    /**
     * Items are not exposed through the adapter, so callers must use the list and positions
     * directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder viewHolder;
        // Only new rows are inflated and have their views looked up. A recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_installed_apps, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.appIcon.setImageBitmap(installedAppsList.get(position).getAppIcon());
        viewHolder.appName.setText(installedAppsList.get(position).getAppName());
        // Every field is rebound on each call because a recycled row may have shown another app. A
        // package with no saved value shows as off.
        viewHolder.switchFlashEnable.setChecked(Shared.getInstance().getBooleanValueFromPreference(installedAppsList.get(position).getPackageName(), false, context));
        viewHolder.switchFlashEnable.setOnClickListener(onClickListener);
        // The position tag tells the shared listener which entry in installedAppsList was toggled.
        viewHolder.switchFlashEnable.setTag(position);


        // A fresh listener is attached on each bind, so it captures this row's current position.
        // It saves the negated switch state first and then flips the switch; for example, an
        // unchecked switch saves true and becomes checked.
        viewHolder.main_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shared.getInstance().saveBooleanToPreferences(installedAppsList.get(position).getPackageName(), !viewHolder.switchFlashEnable.isChecked(), context);
                viewHolder.switchFlashEnable.setChecked(!viewHolder.switchFlashEnable.isChecked());
            }
        });


        return convertView;
    }

    class ViewHolder {
        CardView cardView;
        private ImageView appIcon;
        private TextView appName;
        LinearLayout main_layout1;
        private SwitchCompat switchFlashEnable;

        ViewHolder(View view) {
            cardView = view.findViewById(R.id.cardview);
            // The card colour is set once per inflated row, because recycled rows keep it.
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.strip_bg));
            switchFlashEnable = view.findViewById(R.id.switchFlashEnable);
            appIcon = view.findViewById(R.id.appIcon);
            appName = view.findViewById(R.id.appName);
            main_layout1 = view.findViewById(R.id.main_layout1);
        }
    }

    /**
     * notifyDataSetChanged makes the list call getView again with the new data.
     */
    public void update(ArrayList<InstalledAppsData> notificationAppsList) {
        this.installedAppsList = notificationAppsList;
        notifyDataSetChanged();
    }
}
