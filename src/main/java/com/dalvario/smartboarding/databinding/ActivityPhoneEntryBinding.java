/*
 * Binds the activity_phone_entry layout: twelve Buttons (k0 to k9, kdel and kok) and one TextView
 * under a LinearLayout root. The inflate overloads build the tree and pass it to bind. bind finds
 * all thirteen views by id in a fixed order and stores them only if every one exists. The first
 * missing id becomes a NullPointerException that carries its resource name.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityPhoneEntryBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the inflated root to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * k0 through k9 are each bound to the id of the same name. All ten are required.
   */
  @NonNull
  public final Button k0;

  @NonNull
  public final Button k1;

  @NonNull
  public final Button k2;

  @NonNull
  public final Button k3;

  @NonNull
  public final Button k4;

  @NonNull
  public final Button k5;

  @NonNull
  public final Button k6;

  @NonNull
  public final Button k7;

  @NonNull
  public final Button k8;

  @NonNull
  public final Button k9;

  /**
   * kdel and kok are Buttons bound to the ids of the same names, and are required like the others.
   */
  @NonNull
  public final Button kdel;

  @NonNull
  public final Button kok;

  /**
   * The single TextView in this binding, bound to tv_phone.
   */
  @NonNull
  public final TextView tvPhone;

  /**
   * Private; bind calls it only after all thirteen lookups have returned views.
   */
  private ActivityPhoneEntryBinding(@NonNull LinearLayout rootView, @NonNull Button k0,
      @NonNull Button k1, @NonNull Button k2, @NonNull Button k3, @NonNull Button k4,
      @NonNull Button k5, @NonNull Button k6, @NonNull Button k7, @NonNull Button k8,
      @NonNull Button k9, @NonNull Button kdel, @NonNull Button kok, @NonNull TextView tvPhone) {
    this.rootView = rootView;
    this.k0 = k0;
    this.k1 = k1;
    this.k2 = k2;
    this.k3 = k3;
    this.k4 = k4;
    this.k5 = k5;
    this.k6 = k6;
    this.k7 = k7;
    this.k8 = k8;
    this.k9 = k9;
    this.kdel = kdel;
    this.kok = kok;
    this.tvPhone = tvPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; equal to calling the three-argument form with null and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the result is the layout's own root; attaching, if asked for, happens
    // on the next line.
    View root = inflater.inflate(R.layout.activity_phone_entry, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or a NullPointerException is
      // thrown.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneEntryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Checked in order k0 to k9, then kdel, kok and tv_phone. If k3 and tv_phone are both
      // missing, only k3 is named.
      id = R.id.k0;
      Button k0 = ViewBindings.findChildViewById(rootView, id);
      if (k0 == null) {
        break missingId;
      }

      id = R.id.k1;
      Button k1 = ViewBindings.findChildViewById(rootView, id);
      if (k1 == null) {
        break missingId;
      }

      id = R.id.k2;
      Button k2 = ViewBindings.findChildViewById(rootView, id);
      if (k2 == null) {
        break missingId;
      }

      id = R.id.k3;
      Button k3 = ViewBindings.findChildViewById(rootView, id);
      if (k3 == null) {
        break missingId;
      }

      id = R.id.k4;
      Button k4 = ViewBindings.findChildViewById(rootView, id);
      if (k4 == null) {
        break missingId;
      }

      id = R.id.k5;
      Button k5 = ViewBindings.findChildViewById(rootView, id);
      if (k5 == null) {
        break missingId;
      }

      id = R.id.k6;
      Button k6 = ViewBindings.findChildViewById(rootView, id);
      if (k6 == null) {
        break missingId;
      }

      id = R.id.k7;
      Button k7 = ViewBindings.findChildViewById(rootView, id);
      if (k7 == null) {
        break missingId;
      }

      id = R.id.k8;
      Button k8 = ViewBindings.findChildViewById(rootView, id);
      if (k8 == null) {
        break missingId;
      }

      id = R.id.k9;
      Button k9 = ViewBindings.findChildViewById(rootView, id);
      if (k9 == null) {
        break missingId;
      }

      id = R.id.kdel;
      Button kdel = ViewBindings.findChildViewById(rootView, id);
      if (kdel == null) {
        break missingId;
      }

      id = R.id.kok;
      Button kok = ViewBindings.findChildViewById(rootView, id);
      if (kok == null) {
        break missingId;
      }

      // Last check; once it passes, every required view is present.
      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even after every
      // child was found.
      return new ActivityPhoneEntryBinding((LinearLayout) rootView, k0, k1, k2, k3, k4, k5, k6, k7,
          k8, k9, kdel, kok, tvPhone);
    }
    // id still names the lookup that failed. getResourceName turns it into the full resource name
    // for the message, and throws Resources.NotFoundException if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
