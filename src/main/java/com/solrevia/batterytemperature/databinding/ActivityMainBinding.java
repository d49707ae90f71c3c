/*
 * Keeps direct references to the views of the activity_main layout so callers never look them up.
 * inflate inflates the layout without a parent and hands its root to bind, which casts it to
 * LinearLayout for the private constructor; the constructor resolves every view by id once, and
 * the fields never change afterwards.
 */
package com.solrevia.batterytemperature.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solrevia.batterytemperature.R;
import com.solrevia.batterytemperature.View.BTProgress;
import com.solrevia.batterytemperature.customview.BTLine;

/**
 * View binding of activity_main; its root is a LinearLayout that getRoot returns.
 */
public final class ActivityMainBinding implements ViewBinding {
   @NonNull
   private LinearLayout rootView;
   @NonNull
   public final TextView temperatureText;
   @NonNull
   public final TextView textPrediction;
   @NonNull
   public final BTLine chart;
   @NonNull
   public final TextView emptyView;
   @NonNull
   public final View viewDay;
   @NonNull
   public final View viewNight;
   @NonNull
   public final BTProgress btprogressDay;
   @NonNull
   public final BTProgress btprogressNight;
   @NonNull
   public final TextView textDay;
   @NonNull
   public final TextView textNight;
   @NonNull
   public final TextView textDayPrompt;
   @NonNull
   public final FrameLayout adViewContent;

   private ActivityMainBinding(@NonNull LinearLayout rootView) {
      this.rootView = rootView;
      // findViewById gives null for an id missing from the layout, so each @NonNull field holds
      // only while activity_main keeps every one of these ids.
      temperatureText = rootView.findViewById(R.id.temperatureText);
      textPrediction = rootView.findViewById(R.id.textPrediction);
      chart = rootView.findViewById(R.id.chart);
      emptyView = rootView.findViewById(R.id.emptyView);
      viewDay = rootView.findViewById(R.id.viewDay);
      viewNight = rootView.findViewById(R.id.viewNight);
      btprogressDay = rootView.findViewById(R.id.btprogressDay);
      btprogressNight = rootView.findViewById(R.id.btprogressNight);
      textDay = rootView.findViewById(R.id.textDay);
      textNight = rootView.findViewById(R.id.textNight);
      textDayPrompt = rootView.findViewById(R.id.textDayPrompt);
      adViewContent = rootView.findViewById(R.id.adViewContent);
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
      // With a null parent and attachToRoot false the root comes back detached; the caller adds
      // it, for example through setContentView(getRoot()).
      return bind(inflater.inflate(R.layout.activity_main, null, false));
   }

   @NonNull
   public static ActivityMainBinding bind(@NonNull View view) {
      // A view that is not a LinearLayout throws ClassCastException here.
      return new ActivityMainBinding((LinearLayout) view);
   }
}
