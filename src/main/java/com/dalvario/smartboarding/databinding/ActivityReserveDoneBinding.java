/*
 * Binds the activity_reserve_done layout and exposes its ten named children as final fields: one
 * Button and nine TextViews. Callers get an instance from either inflate overload or from bind on
 * an existing view. bind checks every child in a fixed order, builds the instance through the
 * private constructor when all are found, and otherwise throws with the resource name of the first
 * one missing. getRoot gives back the LinearLayout root passed to bind.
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

public final class ActivityReserveDoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnToStart;

  @NonNull
  public final TextView tvArrive;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvDepart;

  @NonNull
  public final TextView tvDoneGuide;

  @NonNull
  public final TextView tvDoneTitle;

  @NonNull
  public final TextView tvGather;

  @NonNull
  public final TextView tvPay;

  @NonNull
  public final TextView tvReserver;

  @NonNull
  public final TextView tvShip;

  /**
   * Only bind calls this, and only after every lookup returned a view, so each field holds a
   * non-null reference from construction on. The argument list in bind must keep this parameter
   * order.
   */
  private ActivityReserveDoneBinding(@NonNull LinearLayout rootView, @NonNull Button btnToStart,
      @NonNull TextView tvArrive, @NonNull TextView tvContact, @NonNull TextView tvDepart,
      @NonNull TextView tvDoneGuide, @NonNull TextView tvDoneTitle, @NonNull TextView tvGather,
      @NonNull TextView tvPay, @NonNull TextView tvReserver, @NonNull TextView tvShip) {
    this.rootView = rootView;
    this.btnToStart = btnToStart;
    this.tvArrive = tvArrive;
    this.tvContact = tvContact;
    this.tvDepart = tvDepart;
    this.tvDoneGuide = tvDoneGuide;
    this.tvDoneTitle = tvDoneTitle;
    this.tvGather = tvGather;
    this.tvPay = tvPay;
    this.tvReserver = tvReserver;
    this.tvShip = tvShip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReserveDoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, giving a detached root that the caller
    // must place itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReserveDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false. parent only shapes layout parameters, and attaching happens
    // through addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_reserve_done, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReserveDoneBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // Each step overwrites id before its lookup, so after a break id names the first view that
      // was not found.
      id = R.id.btn_to_start;
      Button btnToStart = ViewBindings.findChildViewById(rootView, id);
      if (btnToStart == null) {
        break missingId;
      }

      id = R.id.tv_arrive;
      TextView tvArrive = ViewBindings.findChildViewById(rootView, id);
      if (tvArrive == null) {
        break missingId;
      }

      id = R.id.tv_contact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = R.id.tv_depart;
      TextView tvDepart = ViewBindings.findChildViewById(rootView, id);
      if (tvDepart == null) {
        break missingId;
      }

      id = R.id.tv_done_guide;
      TextView tvDoneGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvDoneGuide == null) {
        break missingId;
      }

      id = R.id.tv_done_title;
      TextView tvDoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDoneTitle == null) {
        break missingId;
      }

      id = R.id.tv_gather;
      TextView tvGather = ViewBindings.findChildViewById(rootView, id);
      if (tvGather == null) {
        break missingId;
      }

      id = R.id.tv_pay;
      TextView tvPay = ViewBindings.findChildViewById(rootView, id);
      if (tvPay == null) {
        break missingId;
      }

      id = R.id.tv_reserver;
      TextView tvReserver = ViewBindings.findChildViewById(rootView, id);
      if (tvReserver == null) {
        break missingId;
      }

      // As the last check, tv_ship being absent still leaves the nine earlier views found but
      // unused, and the error names tv_ship.
      id = R.id.tv_ship;
      TextView tvShip = ViewBindings.findChildViewById(rootView, id);
      if (tvShip == null) {
        break missingId;
      }

      // Casts the root to LinearLayout only after all ten children are found, so a root of another
      // type fails here with ClassCastException rather than with the missing-view message.
      return new ActivityReserveDoneBinding((LinearLayout) rootView, btnToStart, tvArrive,
          tvContact, tvDepart, tvDoneGuide, tvDoneTitle, tvGather, tvPay, tvReserver, tvShip);
    }
    // The message is "Missing required view with ID: " followed by the resource name of id. The
    // NullPointerException keeps bind from ever returning null or a partial object.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
