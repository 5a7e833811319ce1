/*
 * Binds the activity_id_scan layout, whose LinearLayout root holds eleven required views. These
 * are two LinearLayout panels, text fields, buttons and labels. Calling inflate builds the tree
 * and calls bind. bind resolves each view by id in a fixed order, storing them in final fields
 * only when every one is present. The first missing id stops the search and becomes a
 * NullPointerException with its resource name.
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

public final class ActivityIdScanBinding implements ViewBinding {
  /**
   * Typed LinearLayout to match the cast in bind; exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnFemale and btnMale are declared as TextView, not Button, matching the type bind finds them
   * as.
   */
  @NonNull
  public final TextView btnFemale;

  @NonNull
  public final TextView btnMale;

  @NonNull
  public final Button btnManual;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnRescan;

  @NonNull
  public final EditText etBirth;

  @NonNull
  public final EditText etName;

  /**
   * panelConfirm and panelScan are LinearLayouts bound from the same root; this binding only holds
   * them and sets nothing on either.
   */
  @NonNull
  public final LinearLayout panelConfirm;

  @NonNull
  public final LinearLayout panelScan;

  @NonNull
  public final TextView tvConfirmGuide;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so instances come only from bind, after all eleven lookups return non-null views.
   */
  private ActivityIdScanBinding(@NonNull LinearLayout rootView, @NonNull TextView btnFemale,
      @NonNull TextView btnMale, @NonNull Button btnManual, @NonNull Button btnNext,
      @NonNull Button btnRescan, @NonNull EditText etBirth, @NonNull EditText etName,
      @NonNull LinearLayout panelConfirm, @NonNull LinearLayout panelScan,
      @NonNull TextView tvConfirmGuide, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnFemale = btnFemale;
    this.btnMale = btnMale;
    this.btnManual = btnManual;
    this.btnNext = btnNext;
    this.btnRescan = btnRescan;
    this.etBirth = etBirth;
    this.etName = etName;
    this.panelConfirm = panelConfirm;
    this.panelScan = panelScan;
    this.tvConfirmGuide = tvConfirmGuide;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so nothing is attached and no parent layout params
    // apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the inflater returns the layout's root; a non-null parent
    // still sets layout params.
    View root = inflater.inflate(R.layout.activity_id_scan, parent, false);
    if (attachToParent) {
      // A NullPointerException results here if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIdScanBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // The order of these checks decides which id is reported. With both et_name and tv_status
      // absent, et_name is checked first and is named, and tv_status is never looked up.
      id = R.id.btn_female;
      TextView btnFemale = ViewBindings.findChildViewById(rootView, id);
      if (btnFemale == null) {
        break missingId;
      }

      id = R.id.btn_male;
      TextView btnMale = ViewBindings.findChildViewById(rootView, id);
      if (btnMale == null) {
        break missingId;
      }

      id = R.id.btn_manual;
      Button btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_rescan;
      Button btnRescan = ViewBindings.findChildViewById(rootView, id);
      if (btnRescan == null) {
        break missingId;
      }

      id = R.id.et_birth;
      EditText etBirth = ViewBindings.findChildViewById(rootView, id);
      if (etBirth == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.panel_confirm;
      LinearLayout panelConfirm = ViewBindings.findChildViewById(rootView, id);
      if (panelConfirm == null) {
        break missingId;
      }

      id = R.id.panel_scan;
      LinearLayout panelScan = ViewBindings.findChildViewById(rootView, id);
      if (panelScan == null) {
        break missingId;
      }

      id = R.id.tv_confirm_guide;
      TextView tvConfirmGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmGuide == null) {
        break missingId;
      }

      // Last check; getting past it means every view exists.
      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a LinearLayout.
      return new ActivityIdScanBinding((LinearLayout) rootView, btnFemale, btnMale, btnManual,
          btnNext, btnRescan, etBirth, etName, panelConfirm, panelScan, tvConfirmGuide, tvStatus);
    }
    // id still holds the failing lookup's id. getResourceName throws Resources.NotFoundException
    // if the id is unknown to these resources, so that exception can replace the
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
