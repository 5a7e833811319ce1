/*
 * Binds the activity_finger_select layout to typed fields: one Button and ten TextViews, c0
 * through c9, under a LinearLayout root. The inflate overloads create the view tree, and bind then
 * resolves each required child by id. Lookups run in a fixed order, btn_done first and then c0 to
 * c9 by number. They stop at the first view that is absent and throw a NullPointerException naming
 * it; otherwise every field is filled once through the private constructor.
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

public final class ActivityFingerSelectBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the root to that class; it is returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDone;

  /**
   * c0 through c9 are each bound to the id of the same name. They are all required, so a layout
   * that lacks any one of them cannot produce a binding.
   */
  @NonNull
  public final TextView c0;

  @NonNull
  public final TextView c1;

  @NonNull
  public final TextView c2;

  @NonNull
  public final TextView c3;

  @NonNull
  public final TextView c4;

  @NonNull
  public final TextView c5;

  @NonNull
  public final TextView c6;

  @NonNull
  public final TextView c7;

  @NonNull
  public final TextView c8;

  @NonNull
  public final TextView c9;

  /**
   * Only bind calls this, after confirming that none of the twelve references is null.
   */
  private ActivityFingerSelectBinding(@NonNull LinearLayout rootView, @NonNull Button btnDone,
      @NonNull TextView c0, @NonNull TextView c1, @NonNull TextView c2, @NonNull TextView c3,
      @NonNull TextView c4, @NonNull TextView c5, @NonNull TextView c6, @NonNull TextView c7,
      @NonNull TextView c8, @NonNull TextView c9) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.c0 = c0;
    this.c1 = c1;
    this.c2 = c2;
    this.c3 = c3;
    this.c4 = c4;
    this.c5 = c5;
    this.c6 = c6;
    this.c7 = c7;
    this.c8 = c8;
    this.c9 = c9;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFingerSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFingerSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root, which bind expects. A
    // given parent only shapes the layout params.
    View root = inflater.inflate(R.layout.activity_finger_select, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFingerSelectBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // btn_done is checked first: if it is absent, none of c0 to c9 is looked up and the message
      // names btn_done.
      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.c0;
      TextView c0 = ViewBindings.findChildViewById(rootView, id);
      if (c0 == null) {
        break missingId;
      }

      id = R.id.c1;
      TextView c1 = ViewBindings.findChildViewById(rootView, id);
      if (c1 == null) {
        break missingId;
      }

      id = R.id.c2;
      TextView c2 = ViewBindings.findChildViewById(rootView, id);
      if (c2 == null) {
        break missingId;
      }

      id = R.id.c3;
      TextView c3 = ViewBindings.findChildViewById(rootView, id);
      if (c3 == null) {
        break missingId;
      }

      id = R.id.c4;
      TextView c4 = ViewBindings.findChildViewById(rootView, id);
      if (c4 == null) {
        break missingId;
      }

      id = R.id.c5;
      TextView c5 = ViewBindings.findChildViewById(rootView, id);
      if (c5 == null) {
        break missingId;
      }

      id = R.id.c6;
      TextView c6 = ViewBindings.findChildViewById(rootView, id);
      if (c6 == null) {
        break missingId;
      }

      id = R.id.c7;
      TextView c7 = ViewBindings.findChildViewById(rootView, id);
      if (c7 == null) {
        break missingId;
      }

      id = R.id.c8;
      TextView c8 = ViewBindings.findChildViewById(rootView, id);
      if (c8 == null) {
        break missingId;
      }

      id = R.id.c9;
      TextView c9 = ViewBindings.findChildViewById(rootView, id);
      if (c9 == null) {
        break missingId;
      }

      // Runs only when all eleven views were found. The cast fails with ClassCastException if
      // rootView is not a LinearLayout.
      return new ActivityFingerSelectBinding((LinearLayout) rootView, btnDone, c0, c1, c2, c3, c4,
          c5, c6, c7, c8, c9);
    }
    // id is the id of the failed lookup, because each step assigns id before it searches. That id
    // is turned into a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
