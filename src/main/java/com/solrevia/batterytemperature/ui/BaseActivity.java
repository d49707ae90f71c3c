/*
 * Base activity that picks and applies the app-wide night mode from saved preferences before
 * subclasses build their UI. It also prepares one progress dialog that subclasses show and hide.
 * onCreate must run first, since it creates both the preferences object and the dialog that the
 * other members rely on.
 */
package com.solrevia.batterytemperature.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.solrevia.batterytemperature.R;
import com.zenvirex.baselib.baseui.BaseViewModel;

import java.util.Calendar;

import app.settings.AppLogger;
import app.settings.AppPreferences;

public class BaseActivity<T extends BaseViewModel> extends com.zenvirex.baselib.baseui.BaseActivity<T> {
    protected AppPreferences sharedPreferencesUtil;
    static {
        // Runs once when the class loads, before any instance exists, so compat vector drawables
        // from resources work in every subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds an AppCompatDelegate night-mode value; stays 0 when mode "0" has no saved start or end
     * time.
     */
    protected int themePosition = 0;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesUtil = new AppPreferences(this);

        // Mode "0" follows the saved hours: inside [begin, end) gives MODE_NIGHT_NO, otherwise
        // MODE_NIGHT_YES. Only the hour counts, so "08:30" starts at 8, and begin >= end
        // always gives MODE_NIGHT_YES.
        if ("0".equals(sharedPreferencesUtil.getThemeMode())){
            String beginTime = sharedPreferencesUtil.getStartTime();
            String endTime = sharedPreferencesUtil.getEndTime();
            if (beginTime!=null&&endTime!=null){
                Calendar calendar = Calendar.getInstance();
                long currentTimeMillis = System.currentTimeMillis();
                calendar.setTimeInMillis(currentTimeMillis);
                String[] beginArray = beginTime.split(":");
                String[] endArray = endTime.split(":");
                // Throws NumberFormatException if the text before the first colon is not a number.
                int beginHour = Integer.parseInt(beginArray[0]);
                int endHour = Integer.parseInt(endArray[0]);
                // Example: begin "07:00", end "19:00"; at 18:59 hour 18 gives MODE_NIGHT_NO, at
                // 19:05 hour 19 gives MODE_NIGHT_YES.
                if (calendar.get(Calendar.HOUR_OF_DAY)>=beginHour && calendar.get(Calendar.HOUR_OF_DAY)<endHour){
                    themePosition = AppCompatDelegate.MODE_NIGHT_NO;
                }else {
                    themePosition = AppCompatDelegate.MODE_NIGHT_YES;
                }
            }
        }else {
            // Any other stored mode is taken directly as the night-mode constant and must be
            // numeric.
            int themeMode = Integer.parseInt(sharedPreferencesUtil.getThemeMode());
            themePosition = themeMode;
        }
        // The light navigation bar flag exists from API 26, and it is set only for MODE_NIGHT_NO.
        if (themePosition==AppCompatDelegate.MODE_NIGHT_NO && Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // Sets the default night mode for the whole process, not only this activity.
        AppCompatDelegate.setDefaultNightMode(themePosition);
        // Logs the stored preference string, not the computed themePosition.
        AppLogger.log("dtw","theme position:"+sharedPreferencesUtil.getThemeMode());

        // One dialog per activity, styled by progress_style, with a bare ProgressBar as its whole
        // content.
        alertDialog = new AlertDialog.Builder(BaseActivity.this,R.style.progress_style).create();
        ProgressBar progressBar = new ProgressBar(BaseActivity.this);
        alertDialog.setView(progressBar);
    }

    /**
     * Valid only after onCreate, because alertDialog is created there.
     */
    protected void showProgress(){
        alertDialog.show();
    }

    protected void closeProgress(){
        alertDialog.dismiss();
    }
}
