/*
 * Wraps the activity_register_done view tree and keeps typed references to its two Button
 * children, so callers do not have to look them up again. Both inflate overloads end in bind. bind
 * looks up each child ID in turn and then either builds the instance through the private
 * constructor or throws an exception naming the first ID it could not find. getRoot returns the
 * same LinearLayout that bind received.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityRegisterDoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnReserve;

  @NonNull
  public final Button btnStart;

  /**
   * Private, so bind is the only place that calls it, and bind does so only after both lookups
   * return non-null views; that is why the public fields can be final and annotated NonNull.
   */
  private ActivityRegisterDoneBinding(@NonNull LinearLayout rootView, @NonNull Button btnReserve,
      @NonNull Button btnStart) {
    this.rootView = rootView;
    this.btnReserve = btnReserve;
    this.btnStart = btnStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterDoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree: with a null parent, no parent layout parameters are applied and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, so parent only supplies
    // layout parameters and the view is added explicitly below. Passing true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_register_done, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterDoneBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.btn_reserve;
      Button btnReserve = ViewBindings.findChildViewById(rootView, id);
      if (btnReserve == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      // Assumes the layout's root is a LinearLayout; a root of any other type throws
      // ClassCastException here, after both buttons were already found.
      return new ActivityRegisterDoneBinding((LinearLayout) rootView, btnReserve, btnStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
