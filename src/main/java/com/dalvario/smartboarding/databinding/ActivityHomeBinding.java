/*
 * Binds the activity_home layout: a LinearLayout root holding two required CardViews and an
 * ImageView. inflate creates the tree and hands it to bind, which finds each child by id in a
 * fixed order. The binding is built only if all three are present; otherwise the first absent one
 * is reported by resource name in a NullPointerException.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to LinearLayout before storing it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardRegister;

  @NonNull
  public final CardView cardReserve;

  @NonNull
  public final ImageView logo;

  private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull CardView cardRegister,
      @NonNull CardView cardReserve, @NonNull ImageView logo) {
    this.rootView = rootView;
    this.cardRegister = cardRegister;
    this.cardReserve = cardReserve;
    this.logo = logo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater and done below, so the returned view is always this
    // layout's root.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Checked in this order: if card_register and logo are both absent, only card_register is
      // named.
      id = R.id.card_register;
      CardView cardRegister = ViewBindings.findChildViewById(rootView, id);
      if (cardRegister == null) {
        break missingId;
      }

      id = R.id.card_reserve;
      CardView cardReserve = ViewBindings.findChildViewById(rootView, id);
      if (cardReserve == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new ActivityHomeBinding((LinearLayout) rootView, cardRegister, cardReserve, logo);
    }
    // id holds the id of the lookup that failed; its resource name makes up the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
