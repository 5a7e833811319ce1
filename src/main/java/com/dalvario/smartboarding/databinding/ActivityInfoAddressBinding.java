/*
 * Binds the activity_info_address layout: two Buttons, four CheckBoxes and four EditTexts under a
 * LinearLayout root. inflate creates the tree, and bind then finds each of the ten views by id in
 * a fixed order. They go into final fields through the private constructor only when all ten
 * exist. Otherwise the first missing view is named in a NullPointerException and no binding is
 * returned.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityInfoAddressBinding implements ViewBinding {
  /**
   * Private; callers get it through getRoot, already cast to LinearLayout by bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnSearchAddress;

  /**
   * cbAll, cbLocation, cbPrivacy and cbService are four separate CheckBoxes. This binding sets no
   * link or listener between them.
   */
  @NonNull
  public final CheckBox cbAll;

  @NonNull
  public final CheckBox cbLocation;

  @NonNull
  public final CheckBox cbPrivacy;

  @NonNull
  public final CheckBox cbService;

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etAddressDetail;

  @NonNull
  public final EditText etEmergency;

  @NonNull
  public final EditText etMobile;

  /**
   * Only bind invokes this, once all ten views have been found non-null.
   */
  private ActivityInfoAddressBinding(@NonNull LinearLayout rootView, @NonNull Button btnNext,
      @NonNull Button btnSearchAddress, @NonNull CheckBox cbAll, @NonNull CheckBox cbLocation,
      @NonNull CheckBox cbPrivacy, @NonNull CheckBox cbService, @NonNull EditText etAddress,
      @NonNull EditText etAddressDetail, @NonNull EditText etEmergency,
      @NonNull EditText etMobile) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnSearchAddress = btnSearchAddress;
    this.cbAll = cbAll;
    this.cbLocation = cbLocation;
    this.cbPrivacy = cbPrivacy;
    this.cbService = cbService;
    this.etAddress = etAddress;
    this.etAddressDetail = etAddressDetail;
    this.etEmergency = etEmergency;
    this.etMobile = etMobile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInfoAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfoAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view returned is this layout's own root, which bind
    // expects.
    View root = inflater.inflate(R.layout.activity_info_address, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent makes this throw a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfoAddressBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // The search stops at the first absent view. If cb_privacy and et_mobile are both missing,
      // cb_privacy is checked earlier, so it is the one reported.
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_search_address;
      Button btnSearchAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchAddress == null) {
        break missingId;
      }

      id = R.id.cb_all;
      CheckBox cbAll = ViewBindings.findChildViewById(rootView, id);
      if (cbAll == null) {
        break missingId;
      }

      id = R.id.cb_location;
      CheckBox cbLocation = ViewBindings.findChildViewById(rootView, id);
      if (cbLocation == null) {
        break missingId;
      }

      id = R.id.cb_privacy;
      CheckBox cbPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (cbPrivacy == null) {
        break missingId;
      }

      id = R.id.cb_service;
      CheckBox cbService = ViewBindings.findChildViewById(rootView, id);
      if (cbService == null) {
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

      id = R.id.et_mobile;
      EditText etMobile = ViewBindings.findChildViewById(rootView, id);
      if (etMobile == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. The cast throws ClassCastException if rootView
      // is not a LinearLayout.
      return new ActivityInfoAddressBinding((LinearLayout) rootView, btnNext, btnSearchAddress,
          cbAll, cbLocation, cbPrivacy, cbService, etAddress, etAddressDetail, etEmergency, etMobile
          );
    }
    // id holds the id of the lookup that failed, because each step assigns it before it searches.
    // The id is turned into a full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
