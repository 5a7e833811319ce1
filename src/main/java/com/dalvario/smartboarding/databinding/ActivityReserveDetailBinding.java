/*
 * Holds typed references to the nineteen child views of the activity_reserve_detail layout: twelve
 * TextViews, one Button, one plain View, two LinearLayouts, two RadioButtons and one RadioGroup.
 * Both inflate overloads inflate the layout and pass the root to bind. bind looks up every child
 * by ID in a fixed order and builds the instance only if all of them exist; otherwise it throws
 * naming the first absent ID. Nothing here sets text, listeners or state on the views; callers do
 * that through the public fields after getting an instance.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityReserveDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView despite the btn prefix, so bind returns it as a TextView, and only TextView
   * members are reachable without a cast; the same holds for btnPlus.
   */
  @NonNull
  public final TextView btnMinus;

  @NonNull
  public final TextView btnPlus;

  @NonNull
  public final Button btnReserve;

  /**
   * Typed as a plain View, so only View-level members such as visibility are available through
   * this field.
   */
  @NonNull
  public final View lineBeforeCount;

  @NonNull
  public final LinearLayout llAmount;

  /**
   * rbCredit and rbDirect are held independently of rgPay; whether they sit inside that group is
   * decided by the layout, not by this class.
   */
  @NonNull
  public final RadioButton rbCredit;

  @NonNull
  public final RadioButton rbDirect;

  @NonNull
  public final RadioGroup rgPay;

  @NonNull
  public final LinearLayout rowCount;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvArrive;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDepart;

  @NonNull
  public final TextView tvHarbor;

  @NonNull
  public final TextView tvPayGuide;

  @NonNull
  public final TextView tvPayLabel;

  @NonNull
  public final TextView tvReserver;

  @NonNull
  public final TextView tvShipName;

  /**
   * Private and reached only from bind after all nineteen lookups succeed, so none of the final
   * fields is ever null. The parameter order here must match the argument order in bind.
   */
  private ActivityReserveDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView btnMinus,
      @NonNull TextView btnPlus, @NonNull Button btnReserve, @NonNull View lineBeforeCount,
      @NonNull LinearLayout llAmount, @NonNull RadioButton rbCredit,
      @NonNull RadioButton rbDirect, @NonNull RadioGroup rgPay, @NonNull LinearLayout rowCount,
      @NonNull TextView tvAmount, @NonNull TextView tvArrive, @NonNull TextView tvContact,
      @NonNull TextView tvCount, @NonNull TextView tvDepart, @NonNull TextView tvHarbor,
      @NonNull TextView tvPayGuide, @NonNull TextView tvPayLabel, @NonNull TextView tvReserver,
      @NonNull TextView tvShipName) {
    this.rootView = rootView;
    this.btnMinus = btnMinus;
    this.btnPlus = btnPlus;
    this.btnReserve = btnReserve;
    this.lineBeforeCount = lineBeforeCount;
    this.llAmount = llAmount;
    this.rbCredit = rbCredit;
    this.rbDirect = rbDirect;
    this.rgPay = rgPay;
    this.rowCount = rowCount;
    this.tvAmount = tvAmount;
    this.tvArrive = tvArrive;
    this.tvContact = tvContact;
    this.tvCount = tvCount;
    this.tvDepart = tvDepart;
    this.tvHarbor = tvHarbor;
    this.tvPayGuide = tvPayGuide;
    this.tvPayLabel = tvPayLabel;
    this.tvReserver = tvReserver;
    this.tvShipName = tvShipName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReserveDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a tree with no parent; the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReserveDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. parent, if given, only supplies layout parameters, and
    // attaching is done by addView below, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_reserve_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReserveDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // Lookups follow the field order. After a break, id still holds the ID just tried, so the
      // error names that view and not a later one that may also be absent.
      id = R.id.btn_minus;
      TextView btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btn_plus;
      TextView btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.btn_reserve;
      Button btnReserve = ViewBindings.findChildViewById(rootView, id);
      if (btnReserve == null) {
        break missingId;
      }

      id = R.id.line_before_count;
      View lineBeforeCount = ViewBindings.findChildViewById(rootView, id);
      if (lineBeforeCount == null) {
        break missingId;
      }

      // Typed as LinearLayout; if the layout gives this ID to a different kind of view, the result
      // will not match the declared type.
      id = R.id.ll_amount;
      LinearLayout llAmount = ViewBindings.findChildViewById(rootView, id);
      if (llAmount == null) {
        break missingId;
      }

      id = R.id.rb_credit;
      RadioButton rbCredit = ViewBindings.findChildViewById(rootView, id);
      if (rbCredit == null) {
        break missingId;
      }

      id = R.id.rb_direct;
      RadioButton rbDirect = ViewBindings.findChildViewById(rootView, id);
      if (rbDirect == null) {
        break missingId;
      }

      id = R.id.rg_pay;
      RadioGroup rgPay = ViewBindings.findChildViewById(rootView, id);
      if (rgPay == null) {
        break missingId;
      }

      id = R.id.row_count;
      LinearLayout rowCount = ViewBindings.findChildViewById(rootView, id);
      if (rowCount == null) {
        break missingId;
      }

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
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

      // For example, if tv_count is absent, the first twelve lookups succeed and id is left at
      // R.id.tv_count. The thrown message then ends with that ID's resource name, ending in
      // id/tv_count.
      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_depart;
      TextView tvDepart = ViewBindings.findChildViewById(rootView, id);
      if (tvDepart == null) {
        break missingId;
      }

      id = R.id.tv_harbor;
      TextView tvHarbor = ViewBindings.findChildViewById(rootView, id);
      if (tvHarbor == null) {
        break missingId;
      }

      id = R.id.tv_pay_guide;
      TextView tvPayGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvPayGuide == null) {
        break missingId;
      }

      id = R.id.tv_pay_label;
      TextView tvPayLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPayLabel == null) {
        break missingId;
      }

      id = R.id.tv_reserver;
      TextView tvReserver = ViewBindings.findChildViewById(rootView, id);
      if (tvReserver == null) {
        break missingId;
      }

      id = R.id.tv_ship_name;
      TextView tvShipName = ViewBindings.findChildViewById(rootView, id);
      if (tvShipName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child was found. A root of another
      // type throws ClassCastException instead of the missing-view error.
      return new ActivityReserveDetailBinding((LinearLayout) rootView, btnMinus, btnPlus,
          btnReserve, lineBeforeCount, llAmount, rbCredit, rbDirect, rgPay, rowCount, tvAmount,
          tvArrive, tvContact, tvCount, tvDepart, tvHarbor, tvPayGuide, tvPayLabel, tvReserver,
          tvShipName);
    }
    // Runs only after a break, and turns the numeric id into its resource name for the message.
    // Signalling the failure as an exception means bind never returns a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
