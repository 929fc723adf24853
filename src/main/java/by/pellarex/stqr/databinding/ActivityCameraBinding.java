/*
 * Wraps the camera screen layout so callers get typed, non-null references to its views instead of
 * repeated ID lookups. A caller either inflates R.layout.activity_camera through one of the
 * inflate overloads or passes an already inflated root to bind, and both paths end in bind. bind
 * resolves every child by ID and returns an immutable holder. The AllowAccessLayoutBinding panel
 * is exposed as its own binding, so its inner view is resolved in the same pass. Any required view
 * that is absent makes bind throw rather than return a partial object.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;
import by.pellarex.stqr.presentation.main.view.RecordButton;
import by.pellarex.stqr.presentation.main.view.SwitchCameraView;

import io.fotoapparat.view.CameraView;

public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding rather than a View; its getRoot() is the view found under R.id.allowAccessView.
   */
  @NonNull
  public final AllowAccessLayoutBinding allowAccessView;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final SwitchCameraView galleryButton;

  @NonNull
  public final ImageView ivSettingsButton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final SwitchCameraView packsButton;

  @NonNull
  public final RecordButton recordButton;

  @NonNull
  public final SwitchCameraView switchCamera;

  /**
   * Refers to the same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final CoordinatorLayout topView;

  private ActivityCameraBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AllowAccessLayoutBinding allowAccessView, @NonNull CameraView cameraView,
      @NonNull SwitchCameraView galleryButton, @NonNull ImageView ivSettingsButton,
      @NonNull ImageView logo, @NonNull SwitchCameraView packsButton,
      @NonNull RecordButton recordButton, @NonNull SwitchCameraView switchCamera,
      @NonNull CoordinatorLayout topView) {
    this.rootView = rootView;
    this.allowAccessView = allowAccessView;
    this.cameraView = cameraView;
    this.galleryButton = galleryButton;
    this.ivSettingsButton = ivSettingsButton;
    this.logo = logo;
    this.packsButton = packsButton;
    this.recordButton = recordButton;
    this.switchCamera = switchCamera;
    this.topView = topView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout params are not resolved
   * against any container.
   */
  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // always deferred to the addView below, and attachToParent true with a null parent throws a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.allowAccessView;
      // The nested layout is bound right after its root is found, so a missing messageView inside
      // it throws from AllowAccessLayoutBinding.bind before cameraView is even looked up.
      View allowAccessView = ViewBindings.findChildViewById(rootView, id);
      if (allowAccessView == null) {
        break missingId;
      }
      AllowAccessLayoutBinding binding_allowAccessView = AllowAccessLayoutBinding.bind(allowAccessView);

      id = R.id.cameraView;
      // Each result is cast to the declared type on assignment, so a view with the right ID but
      // another class throws ClassCastException instead of breaking out.
      CameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.galleryButton;
      SwitchCameraView galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.ivSettingsButton;
      ImageView ivSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingsButton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.packsButton;
      SwitchCameraView packsButton = ViewBindings.findChildViewById(rootView, id);
      if (packsButton == null) {
        break missingId;
      }

      id = R.id.recordButton;
      RecordButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.switchCamera;
      SwitchCameraView switchCamera = ViewBindings.findChildViewById(rootView, id);
      if (switchCamera == null) {
        break missingId;
      }

      CoordinatorLayout topView = (CoordinatorLayout) rootView;

      return new ActivityCameraBinding((CoordinatorLayout) rootView, binding_allowAccessView,
          cameraView, galleryButton, ivSettingsButton, logo, packsButton, recordButton,
          switchCamera, topView);
    }
    // Worked case: if cameraView and galleryButton exist but ivSettingsButton does not, id still
    // holds R.id.ivSettingsButton at the break, so the message ends in id/ivSettingsButton and the
    // views already found are dropped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
