/*
 * Implements ViewBinding by returning the CardView stored in rootView from getRoot; nothing else
 * is exposed.
 */
package com.zalraren.fusion.mall_repair.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class ToolbarLayoutBinding implements ViewBinding {
  @NonNull
  private CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
