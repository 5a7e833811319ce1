/*
 * Turns the activity_device_setup layout into one object that holds typed references to sixteen
 * views under a LinearLayout root: ten Buttons, the btn_update TextView, two EditTexts and three
 * display TextViews. inflate creates the tree and passes it to bind, which fetches each child by
 * ID in a fixed order. bind returns a binding only when all sixteen are found. Otherwise it throws
 * a NullPointerException naming the first missing ID, so the setup screen can use every field
 * without null checks.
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

public final class ActivityDeviceSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnChangePin;

  @NonNull
  public final Button btnClearShip;

  @NonNull
  public final Button btnMaintenance;

  @NonNull
  public final Button btnModeBoarding;

  @NonNull
  public final Button btnModeReserve;

  @NonNull
  public final Button btnPickHarbor;

  @NonNull
  public final Button btnPickShip;

  @NonNull
  public final Button btnRestart;

  @NonNull
  public final Button btnSave;

  /**
   * Typed as TextView rather than Button, so any TextView at btn_update satisfies the lookup.
   * Button extends TextView, so a Button there also works. A click listener can be set on it like
   * on the buttons, since that is a View method.
   */
  @NonNull
  public final TextView btnUpdate;

  /**
   * etBase and etName are the only editable views in this binding. The other fourteen are buttons
   * or display text.
   */
  @NonNull
  public final EditText etBase;

  @NonNull
  public final EditText etName;

  @NonNull
  public final TextView tvHarbor;

  @NonNull
  public final TextView tvShip;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so only bind builds this object, after confirming that each of the sixteen views
   * exists.
   */
  private ActivityDeviceSetupBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnChangePin, @NonNull Button btnClearShip, @NonNull Button btnMaintenance,
      @NonNull Button btnModeBoarding, @NonNull Button btnModeReserve,
      @NonNull Button btnPickHarbor, @NonNull Button btnPickShip, @NonNull Button btnRestart,
      @NonNull Button btnSave, @NonNull TextView btnUpdate, @NonNull EditText etBase,
      @NonNull EditText etName, @NonNull TextView tvHarbor, @NonNull TextView tvShip,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnChangePin = btnChangePin;
    this.btnClearShip = btnClearShip;
    this.btnMaintenance = btnMaintenance;
    this.btnModeBoarding = btnModeBoarding;
    this.btnModeReserve = btnModeReserve;
    this.btnPickHarbor = btnPickHarbor;
    this.btnPickShip = btnPickShip;
    this.btnRestart = btnRestart;
    this.btnSave = btnSave;
    this.btnUpdate = btnUpdate;
    this.etBase = etBase;
    this.etName = etName;
    this.tvHarbor = tvHarbor;
    this.tvShip = tvShip;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent fixed at false, so a non-null parent only
    // provides layout parameters. Attaching, if asked for, is done separately below and needs a
    // non-null parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_device_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceSetupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup jumps out of this labeled block. Because id is assigned just before each
    // lookup, it identifies the view that was missing when control reaches the throw after the
    // block.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_change_pin;
      Button btnChangePin = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePin == null) {
        break missingId;
      }

      id = R.id.btn_clear_ship;
      Button btnClearShip = ViewBindings.findChildViewById(rootView, id);
      if (btnClearShip == null) {
        break missingId;
      }

      id = R.id.btn_maintenance;
      Button btnMaintenance = ViewBindings.findChildViewById(rootView, id);
      if (btnMaintenance == null) {
        break missingId;
      }

      id = R.id.btn_mode_boarding;
      Button btnModeBoarding = ViewBindings.findChildViewById(rootView, id);
      if (btnModeBoarding == null) {
        break missingId;
      }

      id = R.id.btn_mode_reserve;
      Button btnModeReserve = ViewBindings.findChildViewById(rootView, id);
      if (btnModeReserve == null) {
        break missingId;
      }

      id = R.id.btn_pick_harbor;
      Button btnPickHarbor = ViewBindings.findChildViewById(rootView, id);
      if (btnPickHarbor == null) {
        break missingId;
      }

      id = R.id.btn_pick_ship;
      Button btnPickShip = ViewBindings.findChildViewById(rootView, id);
      if (btnPickShip == null) {
        break missingId;
      }

      id = R.id.btn_restart;
      Button btnRestart = ViewBindings.findChildViewById(rootView, id);
      if (btnRestart == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_update;
      // The target type comes from this assignment. A view of an unrelated class at this ID
      // therefore fails with ClassCastException, not with the missing-view NullPointerException
      // below.
      TextView btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.et_base;
      EditText etBase = ViewBindings.findChildViewById(rootView, id);
      if (etBase == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.tv_harbor;
      TextView tvHarbor = ViewBindings.findChildViewById(rootView, id);
      if (tvHarbor == null) {
        break missingId;
      }

      id = R.id.tv_ship;
      TextView tvShip = ViewBindings.findChildViewById(rootView, id);
      if (tvShip == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast to LinearLayout means a root of any other class makes bind throw
      // ClassCastException even when all children are present.
      return new ActivityDeviceSetupBinding((LinearLayout) rootView, btnCancel, btnChangePin,
          btnClearShip, btnMaintenance, btnModeBoarding, btnModeReserve, btnPickHarbor, btnPickShip,
          btnRestart, btnSave, btnUpdate, etBase, etName, tvHarbor, tvShip, tvVersion);
    }
    // Only a break gets here. For example, if every view up to et_base is found but et_name is
    // absent, id still equals R.id.et_name, and the message ends in id/et_name. tv_harbor, tv_ship
    // and tv_version are then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
