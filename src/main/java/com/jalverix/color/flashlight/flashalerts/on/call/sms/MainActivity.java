/*
 * Fills a bare ListView with every installed app that has a launch intent, each icon drawn into a
 * bitmap, through onApplicationLoad, which keeps the list and makes this activity the adapter's
 * click listener. onClick maps a view's tag back to a position in that list and stores the switch
 * state in the default preferences under the app's package name, so it depends on
 * onApplicationLoad having run first.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.Model.InstalledAppsData;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.adapter.AdaptorInstalledApps;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.customevent.OnApplicationLoadReceiver;

import java.util.ArrayList;

/**
 * The start: lists the installed launchable apps, each with the switch that turns its flash alerts
 * on or off.
 */
public class MainActivity extends AppCompatActivity implements OnApplicationLoadReceiver, View.OnClickListener {
    private ListView listView;
    private ArrayList<InstalledAppsData> installedAppsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        // Loading runs on the main thread during creation.
        onApplicationLoad(loadInstalledApps());
    }

    private ArrayList<InstalledAppsData> loadInstalledApps() {
        PackageManager packageManager = getPackageManager();
        ArrayList<InstalledAppsData> apps = new ArrayList<>();
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            // Apps the launcher cannot start are skipped.
            if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                apps.add(new InstalledAppsData(app.loadLabel(packageManager).toString(), app.packageName, toBitmap(app.loadIcon(packageManager))));
            }
        }
        return apps;
    }

    private static Bitmap toBitmap(Drawable icon) {
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so those fall back to a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds set to the bitmap size scale the icon to fill it; a drawable with empty bounds
        // draws nothing.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    @Override
    public void onApplicationLoad(ArrayList<InstalledAppsData> data) {
        installedAppsList = data;
        listView.setAdapter(new AdaptorInstalledApps(this, data, this));
    }

    /**
     * The switch of a row was clicked: its tag is the row position, its new state is stored under
     * that app's package name.
     */
    @Override
    public void onClick(View view) {
        // The tag must be an Integer position into installedAppsList and the view a
        // CompoundButton, else the cast throws; tag 1 in a list of Chat then Mail stores Mail's
        // state.
        String packageName = installedAppsList.get((int) view.getTag()).getPackageName();
        Shared.getInstance().saveBooleanToPreferences(packageName, ((CompoundButton) view).isChecked(), this);
    }
}
