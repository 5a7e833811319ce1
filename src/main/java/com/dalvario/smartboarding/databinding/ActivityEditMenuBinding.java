/*
 * Turns the activity_edit_menu layout into one object that holds five views under a LinearLayout
 * root: the contact, done, face and finger buttons and a member TextView. inflate builds the tree
 * and passes it to bind, which looks each view up by ID. bind returns a binding with all fields
 * non-null, or throws a NullPointerException naming the first missing ID.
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

public final class ActivityEditMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnContact;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnFace;

  @NonNull
  public final Button btnFinger;

  @NonNull
  public final TextView tvMember;

  /**
   * Private, so an instance only comes from bind, after all five views have been found.
   */
  private ActivityEditMenuBinding(@NonNull LinearLayout rootView, @NonNull Button btnContact,
      @NonNull Button btnDone, @NonNull Button btnFace, @NonNull Button btnFinger,
      @NonNull TextView tvMember) {
    this.rootView = rootView;
    this.btnContact = btnContact;
    this.btnDone = btnDone;
    this.btnFace = btnFace;
    this.btnFinger = btnFinger;
    this.tvMember = tvMember;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout parameters, because attachToParent is fixed at
    // false for inflation. With attachToParent true, the view is added afterwards, and parent must
    // not be null.
    View root = inflater.inflate(R.layout.activity_edit_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found. The
    // order of lookups decides which missing view gets reported.
    missingId: {
      id = R.id.btn_contact;
      Button btnContact = ViewBindings.findChildViewById(rootView, id);
      if (btnContact == null) {
        break missingId;
      }

      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_face;
      Button btnFace = ViewBindings.findChildViewById(rootView, id);
      if (btnFace == null) {
        break missingId;
      }

      id = R.id.btn_finger;
      Button btnFinger = ViewBindings.findChildViewById(rootView, id);
      if (btnFinger == null) {
        break missingId;
      }

      id = R.id.tv_member;
      TextView tvMember = ViewBindings.findChildViewById(rootView, id);
      if (tvMember == null) {
        break missingId;
      }

      return new ActivityEditMenuBinding((LinearLayout) rootView, btnContact, btnDone, btnFace,
          btnFinger, tvMember);
    }
    // Only runs after a break. If btn_done were missing, id equals R.id.btn_done and the message
    // ends in id/btn_done. A root that is not a LinearLayout would instead fail at the cast above
    // with ClassCastException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
