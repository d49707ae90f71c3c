/*
 * Implements ViewBinding by returning the LinearLayout kept in rootView as the root view of its
 * layout.
 */
package com.solrevia.batterytemperature.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogShareBinding implements ViewBinding {
   @NonNull
   private LinearLayout rootView;

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }
}
