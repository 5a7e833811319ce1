/*
 * Wraps the activity_ship_list layout and holds references to its eight named children: seven
 * TextViews and one RecyclerView under the ID list. Both inflate overloads inflate the layout and
 * hand the root to bind. bind looks up each child in order, builds the instance through the
 * private constructor when all are present, and otherwise throws with the resource name of the
 * first one absent. Only view references are kept here: no adapter, layout manager, listener or
 * text is set by this class.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityShipListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView although named btn; the same applies to btnPrevDate. Clicks and styling
   * depend on how the caller and layout configure the TextView.
   */
  @NonNull
  public final TextView btnNextDate;

  @NonNull
  public final TextView btnPrevDate;

  /**
   * Holds the RecyclerView as found in the layout; attaching an adapter and layout manager is left
   * to the code that uses this binding.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView pillAll;

  @NonNull
  public final TextView pillRegion;

  @NonNull
  public final TextView pillSpecies;

  @NonNull
  public final TextView pillType;

  @NonNull
  public final TextView tvDate;

  /**
   * Private and called only from bind after all eight lookups succeed, which is what lets every
   * public field be final and non-null.
   */
  private ActivityShipListBinding(@NonNull LinearLayout rootView, @NonNull TextView btnNextDate,
      @NonNull TextView btnPrevDate, @NonNull RecyclerView list, @NonNull TextView pillAll,
      @NonNull TextView pillRegion, @NonNull TextView pillSpecies, @NonNull TextView pillType,
      @NonNull TextView tvDate) {
    this.rootView = rootView;
    this.btnNextDate = btnNextDate;
    this.btnPrevDate = btnPrevDate;
    this.list = list;
    this.pillAll = pillAll;
    this.pillRegion = pillRegion;
    this.pillSpecies = pillSpecies;
    this.pillType = pillType;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShipListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the returned root
    // has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShipListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. When attachToParent is true, the view is added with
    // addView below, so a null parent in that case fails there.
    View root = inflater.inflate(R.layout.activity_ship_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShipListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // Lookups follow the field order, and id always holds the ID being tried; for example, if
      // pill_region is missing, the earlier three succeed and id stays at R.id.pill_region for the
      // error message.
      id = R.id.btn_next_date;
      TextView btnNextDate = ViewBindings.findChildViewById(rootView, id);
      if (btnNextDate == null) {
        break missingId;
      }

      id = R.id.btn_prev_date;
      TextView btnPrevDate = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevDate == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.pill_all;
      TextView pillAll = ViewBindings.findChildViewById(rootView, id);
      if (pillAll == null) {
        break missingId;
      }

      id = R.id.pill_region;
      TextView pillRegion = ViewBindings.findChildViewById(rootView, id);
      if (pillRegion == null) {
        break missingId;
      }

      id = R.id.pill_species;
      TextView pillSpecies = ViewBindings.findChildViewById(rootView, id);
      if (pillSpecies == null) {
        break missingId;
      }

      id = R.id.pill_type;
      TextView pillType = ViewBindings.findChildViewById(rootView, id);
      if (pillType == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs only after every child is found; a root of another type
      // throws ClassCastException here.
      return new ActivityShipListBinding((LinearLayout) rootView, btnNextDate, btnPrevDate, list,
          pillAll, pillRegion, pillSpecies, pillType, tvDate);
    }
    // Converts the failed id into its resource name, so the NullPointerException message names the
    // view and not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
