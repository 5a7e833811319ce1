/*
 * Turns the activity_auth layout into one object that holds typed references to ten child views
 * under a LinearLayout root. inflate builds the view tree and hands it to bind, which looks up
 * each required child by ID and either returns a binding whose fields are all non-null or throws.
 * The screen then reads its five buttons, the finger image, the camera preview, the choice panel
 * and the guide and status texts through these fields, with no further ID lookups.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBackChoose;

  @NonNull
  public final Button btnCapture;

  @NonNull
  public final Button btnFace;

  @NonNull
  public final Button btnFinger;

  @NonNull
  public final Button btnOtp;

  @NonNull
  public final ImageView imgFinger;

  @NonNull
  public final LinearLayout llChoose;

  /**
   * Held as the CameraX PreviewView type, so a camera preview can be attached to it without a
   * cast.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so the only way to get an instance is through bind, after every argument has been
   * checked for null.
   */
  private ActivityAuthBinding(@NonNull LinearLayout rootView, @NonNull Button btnBackChoose,
      @NonNull Button btnCapture, @NonNull Button btnFace, @NonNull Button btnFinger,
      @NonNull Button btnOtp, @NonNull ImageView imgFinger, @NonNull LinearLayout llChoose,
      @NonNull PreviewView previewView, @NonNull TextView tvGuide, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnBackChoose = btnBackChoose;
    this.btnCapture = btnCapture;
    this.btnFace = btnFace;
    this.btnFinger = btnFinger;
    this.btnOtp = btnOtp;
    this.imgFinger = imgFinger;
    this.llChoose = llChoose;
    this.previewView = previewView;
    this.tvGuide = tvGuide;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here, so a given parent only supplies layout
    // parameters. The view is added to the parent by hand below. Passing true with a null parent
    // fails at parent.addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path. id is set before each
    // lookup, so after a break it still holds the ID that was not found. The lookups run in a
    // fixed order, so only the first missing view is reported.
    missingId: {
      id = R.id.btn_back_choose;
      Button btnBackChoose = ViewBindings.findChildViewById(rootView, id);
      if (btnBackChoose == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      Button btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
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

      id = R.id.btn_otp;
      Button btnOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnOtp == null) {
        break missingId;
      }

      id = R.id.img_finger;
      ImageView imgFinger = ViewBindings.findChildViewById(rootView, id);
      if (imgFinger == null) {
        break missingId;
      }

      id = R.id.ll_choose;
      LinearLayout llChoose = ViewBindings.findChildViewById(rootView, id);
      if (llChoose == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.tv_guide;
      TextView tvGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvGuide == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a tree whose root is another kind of view
      // throws ClassCastException.
      return new ActivityAuthBinding((LinearLayout) rootView, btnBackChoose, btnCapture, btnFace,
          btnFinger, btnOtp, imgFinger, llChoose, previewView, tvGuide, tvStatus);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its resource name,
    // so if btn_face were absent the message would end in id/btn_face.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
