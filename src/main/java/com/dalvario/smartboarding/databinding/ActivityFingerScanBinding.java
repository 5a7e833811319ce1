/*
 * Gives typed access to the views of the activity_finger_scan layout, so callers need no lookups
 * of their own. Either inflate overload builds the view tree and passes its root to bind. bind
 * looks up eight required views in a fixed order and passes them to the private constructor, which
 * stores them in final fields. An instance exists only when every lookup succeeded; the first
 * absent view ends the call with a NullPointerException that names its resource.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityFingerScanBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; typed FrameLayout because bind casts the root to
   * that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnRegister;

  /**
   * Declared as TextView rather than Button, matching the type bind looks it up as.
   */
  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final ImageView ivFinger;

  @NonNull
  public final FrameLayout retryOverlay;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvRetryTitle;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so bind is the only way in, and bind calls it only after every argument has been
   * found non-null.
   */
  private ActivityFingerScanBinding(@NonNull FrameLayout rootView, @NonNull Button btnRegister,
      @NonNull TextView btnRetry, @NonNull ImageView ivFinger, @NonNull FrameLayout retryOverlay,
      @NonNull TextView tvGuide, @NonNull TextView tvHint, @NonNull TextView tvRetryTitle,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnRegister = btnRegister;
    this.btnRetry = btnRetry;
    this.ivFinger = ivFinger;
    this.retryOverlay = retryOverlay;
    this.tvGuide = tvGuide;
    this.tvHint = tvHint;
    this.tvRetryTitle = tvRetryTitle;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFingerScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFingerScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the inflater returns the layout's own root; a
    // non-null parent still supplies layout params. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_finger_scan, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFingerScanBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // The checks run in this order, so only the earliest missing view is reported: with both
      // tv_hint and tv_status absent, the message names tv_hint.
      id = R.id.btn_register;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.iv_finger;
      ImageView ivFinger = ViewBindings.findChildViewById(rootView, id);
      if (ivFinger == null) {
        break missingId;
      }

      id = R.id.retry_overlay;
      FrameLayout retryOverlay = ViewBindings.findChildViewById(rootView, id);
      if (retryOverlay == null) {
        break missingId;
      }

      id = R.id.tv_guide;
      TextView tvGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvGuide == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_retry_title;
      TextView tvRetryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRetryTitle == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast throws ClassCastException if the
      // root is not a FrameLayout, even when every child was found.
      return new ActivityFingerScanBinding((FrameLayout) rootView, btnRegister, btnRetry, ivFinger,
          retryOverlay, tvGuide, tvHint, tvRetryTitle, tvStatus);
    }
    // id still holds the id of the lookup that failed. getResourceName turns it into the full
    // resource name for the message, and throws Resources.NotFoundException if these resources do
    // not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
