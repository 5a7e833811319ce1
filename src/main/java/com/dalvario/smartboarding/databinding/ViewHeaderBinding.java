/*
 * Binds the view_header layout, whose seven named children are two TextViews named btnHome and
 * btnPrev, four TextViews step1 to step4, and the LinearLayout stepBar. Either inflate overload
 * inflates the layout and passes its root to bind, which resolves each child by ID in order. It
 * returns a new instance only when all of them are found, and otherwise throws naming the first
 * absent ID. The three-argument inflate with attachToParent true lets a parent ViewGroup receive
 * this tree directly.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ViewHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnHome;

  @NonNull
  public final TextView btnPrev;

  /**
   * step1 to step4 and stepBar are looked up independently under the root; this class does not
   * check that the step views sit inside stepBar.
   */
  @NonNull
  public final TextView step1;

  @NonNull
  public final TextView step2;

  @NonNull
  public final TextView step3;

  @NonNull
  public final TextView step4;

  @NonNull
  public final LinearLayout stepBar;

  /**
   * Only bind reaches this constructor, after all seven children were found, so none of the fields
   * can be null once an instance exists.
   */
  private ViewHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView btnHome,
      @NonNull TextView btnPrev, @NonNull TextView step1, @NonNull TextView step2,
      @NonNull TextView step3, @NonNull TextView step4, @NonNull LinearLayout stepBar) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnPrev = btnPrev;
    this.step1 = step1;
    this.step2 = step2;
    this.step3 = step3;
    this.step4 = step4;
    this.stepBar = stepBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so parent only provides layout
    // parameters and attaching is done by the addView call. That call needs a non-null parent.
    View root = inflater.inflate(R.layout.view_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHeaderBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.btn_home;
      TextView btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      TextView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      // The step lookups run from 1 to 4; if, for example, step3 is absent, id stays at
      // R.id.step3, and step4 and stepBar are never looked up.
      id = R.id.step1;
      TextView step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step2;
      TextView step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step3;
      TextView step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.step4;
      TextView step4 = ViewBindings.findChildViewById(rootView, id);
      if (step4 == null) {
        break missingId;
      }

      id = R.id.step_bar;
      LinearLayout stepBar = ViewBindings.findChildViewById(rootView, id);
      if (stepBar == null) {
        break missingId;
      }

      // The LinearLayout cast on the root happens only after every child lookup passes; a root of
      // any other type throws ClassCastException at this point.
      return new ViewHeaderBinding((LinearLayout) rootView, btnHome, btnPrev, step1, step2, step3,
          step4, stepBar);
    }
    // Reached only through a break; id then holds the first ID whose lookup returned null, and its
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
