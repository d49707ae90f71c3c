/*
 * Keeps direct references to the colour picker, temperature text and icon of the
 * activity_widget_setting layout. inflate inflates it with no parent and passes the root to bind,
 * which casts it to LinearLayout for the private constructor, where each view is found by id once.
 */
package com.solrevia.batterytemperature.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solrevia.batterytemperature.R;

import colorpicker.ColorPickerView;

/**
 * View binding of activity_widget_setting; its root is a LinearLayout that getRoot returns.
 */
public final class ActivityWidgetSettingBinding implements ViewBinding {
   @NonNull
   private LinearLayout rootView;
   @NonNull
   public final ColorPickerView colorPicker;
   @NonNull
   public final TextView temperatureText;
   @NonNull
   public final ImageView iconView;

   private ActivityWidgetSettingBinding(@NonNull LinearLayout rootView) {
      this.rootView = rootView;
      // The field's type is the app's own ColorPickerView subclass, so the layout must declare
      // that class or this assignment fails its cast.
      colorPicker = rootView.findViewById(R.id.colorPicker);
      temperatureText = rootView.findViewById(R.id.temperatureText);
      iconView = rootView.findViewById(R.id.iconView);
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityWidgetSettingBinding inflate(@NonNull LayoutInflater inflater) {
      // The root comes back unattached for the caller to add.
      return bind(inflater.inflate(R.layout.activity_widget_setting, null, false));
   }

   @NonNull
   public static ActivityWidgetSettingBinding bind(@NonNull View view) {
      return new ActivityWidgetSettingBinding((LinearLayout) view);
   }
}
