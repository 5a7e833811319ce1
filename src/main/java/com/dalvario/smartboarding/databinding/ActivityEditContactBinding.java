/*
 * Turns the activity_edit_contact layout into one object that holds references to seven views
 * under a LinearLayout root. These are the save, address-search and voice-address buttons, three
 * EditTexts for the address, its detail line and an emergency contact, and a member TextView.
 * inflate builds the tree and calls bind, which finds each child by ID and returns the binding
 * only if all are there. Otherwise it throws, naming the first ID it could not find.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityEditContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnSearchAddress;

  @NonNull
  public final Button btnVoiceAddress;

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etAddressDetail;

  @NonNull
  public final EditText etEmergency;

  @NonNull
  public final TextView tvMember;

  /**
   * Private, so bind is the only place that creates a binding, once each of the seven views has
   * been found.
   */
  private ActivityEditContactBinding(@NonNull LinearLayout rootView, @NonNull Button btnSave,
      @NonNull Button btnSearchAddress, @NonNull Button btnVoiceAddress,
      @NonNull EditText etAddress, @NonNull EditText etAddressDetail,
      @NonNull EditText etEmergency, @NonNull TextView tvMember) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.btnSearchAddress = btnSearchAddress;
    this.btnVoiceAddress = btnVoiceAddress;
    this.etAddress = etAddress;
    this.etAddressDetail = etAddressDetail;
    this.etEmergency = etEmergency;
    this.tvMember = tvMember;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the parent, if any, only supplies layout parameters.
    // If attachToParent is true, the view is attached afterwards, and parent must then be non-null
    // or addView throws.
    View root = inflater.inflate(R.layout.activity_edit_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditContactBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before every lookup. When a lookup returns null, the break leaves the block
    // with id still set to that view's ID, which the error path below uses.
    missingId: {
      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_search_address;
      Button btnSearchAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchAddress == null) {
        break missingId;
      }

      id = R.id.btn_voice_address;
      Button btnVoiceAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceAddress == null) {
        break missingId;
      }

      id = R.id.et_address;
      EditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.et_address_detail;
      EditText etAddressDetail = ViewBindings.findChildViewById(rootView, id);
      if (etAddressDetail == null) {
        break missingId;
      }

      id = R.id.et_emergency;
      EditText etEmergency = ViewBindings.findChildViewById(rootView, id);
      if (etEmergency == null) {
        break missingId;
      }

      id = R.id.tv_member;
      TextView tvMember = ViewBindings.findChildViewById(rootView, id);
      if (tvMember == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other class throws ClassCastException here.
      return new ActivityEditContactBinding((LinearLayout) rootView, btnSave, btnSearchAddress,
          btnVoiceAddress, etAddress, etAddressDetail, etEmergency, tvMember);
    }
    // Only reached after a break. If et_emergency were missing, id would be R.id.et_emergency and
    // the message would end in id/et_emergency. tv_member, checked later, would not be looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
