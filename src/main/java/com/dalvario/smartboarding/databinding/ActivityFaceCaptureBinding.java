/*
 * Turns the activity_face_capture layout into one object that holds references to five views under
 * a FrameLayout root: the capture and retake buttons, a retry overlay, the camera preview and a
 * guide text. inflate builds the tree and hands it to bind, which finds each view by ID. bind
 * either returns a binding whose fields are all set or throws, naming the first missing view.
 */
package com.dalvario.smartboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvario.smartboarding.R;

public final class ActivityFaceCaptureBinding implements ViewBinding {
  /**
   * This root is a FrameLayout, unlike the LinearLayout roots of the other bindings, so getRoot
   * returns a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCapture;

  @NonNull
  public final Button btnRetake;

  /**
   * The retry overlay is itself a FrameLayout container. It is found by ID whatever its
   * visibility, so a hidden overlay still binds.
   */
  @NonNull
  public final FrameLayout modalRetry;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView tvGuide;

  private ActivityFaceCaptureBinding(@NonNull FrameLayout rootView, @NonNull Button btnCapture,
      @NonNull Button btnRetake, @NonNull FrameLayout modalRetry,
      @NonNull PreviewView previewView, @NonNull TextView tvGuide) {
    this.rootView = rootView;
    this.btnCapture = btnCapture;
    this.btnRetake = btnRetake;
    this.modalRetry = modalRetry;
    this.previewView = previewView;
    this.tvGuide = tvGuide;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so a given parent only provides layout parameters.
    // Attaching happens below only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_face_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceCaptureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its ID in id, so a break to the error path leaves id naming the
    // view that was missing.
    missingId: {
      id = R.id.btn_capture;
      Button btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_retake;
      Button btnRetake = ViewBindings.findChildViewById(rootView, id);
      if (btnRetake == null) {
        break missingId;
      }

      id = R.id.modal_retry;
      FrameLayout modalRetry = ViewBindings.findChildViewById(rootView, id);
      if (modalRetry == null) {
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

      // The cast requires a FrameLayout root. A root of another class throws ClassCastException
      // even when all five views were found.
      return new ActivityFaceCaptureBinding((FrameLayout) rootView, btnCapture, btnRetake,
          modalRetry, previewView, tvGuide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
