/*
 * Implements ViewBinding by handing out the LinearLayout stored in rootView from getRoot; no child
 * views are exposed.
 */
package com.zalraren.fusion.mall_repair.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CommonDialogLoadingBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
