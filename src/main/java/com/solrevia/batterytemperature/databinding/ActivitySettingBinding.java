/*
 * Implements ViewBinding by returning the FrameLayout kept in rootView as the root view of its
 * layout.
 */
package com.solrevia.batterytemperature.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivitySettingBinding implements ViewBinding {
   @NonNull
   private FrameLayout rootView;

   @NonNull
   public FrameLayout getRoot() {
      return this.rootView;
   }
}
