/*
 * Implements ViewBinding by returning the ConstraintLayout kept in rootView as the root view of
 * the bound layout.
 */
package com.solrevia.batterytemperature.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityProvinceBinding implements ViewBinding {
   @NonNull
   private ConstraintLayout rootView;

   @NonNull
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
