/*
 * Binds the crop screen layout: a CropImageView, two shape buttons, a controls container and a
 * NextButton, all looked up under the root LinearLayout. Both inflate overloads funnel into bind,
 * which finds each child in a fixed order. It then either returns an immutable holder or throws
 * naming the first ID that is absent.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;
import by.pellarex.stqr.presentation.main.view.NextButton;

import com.theartofdev.edmodo.cropper.CropImageView;

public final class FragmentCropBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NextButton btnNext;

  @NonNull
  public final ImageButton btnShapeOval;

  @NonNull
  public final ImageButton btnShapeRectangle;

  /**
   * findChildViewById searches the root's descendants, so the buttons are found whether or not
   * they sit inside controlsLayout.
   */
  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final CropImageView cropImageView;

  private FragmentCropBinding(@NonNull LinearLayout rootView, @NonNull NextButton btnNext,
      @NonNull ImageButton btnShapeOval, @NonNull ImageButton btnShapeRectangle,
      @NonNull LinearLayout controlsLayout, @NonNull CropImageView cropImageView) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnShapeOval = btnShapeOval;
    this.btnShapeRectangle = btnShapeRectangle;
    this.controlsLayout = controlsLayout;
    this.cropImageView = cropImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; attachToParent true means addView on a parent that must
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Order is btnNext, btnShapeOval, btnShapeRectangle, controlsLayout, cropImageView; for
      // example, a layout lacking both shape buttons reports only btnShapeOval.
      id = R.id.btnNext;
      NextButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnShapeOval;
      ImageButton btnShapeOval = ViewBindings.findChildViewById(rootView, id);
      if (btnShapeOval == null) {
        break missingId;
      }

      id = R.id.btnShapeRectangle;
      ImageButton btnShapeRectangle = ViewBindings.findChildViewById(rootView, id);
      if (btnShapeRectangle == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      // A view with this ID must be a CropImageView or a subclass, or the assignment's cast throws
      // ClassCastException.
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      // The LinearLayout cast on the root is checked only here, after all five children are found.
      return new FragmentCropBinding((LinearLayout) rootView, btnNext, btnShapeOval,
          btnShapeRectangle, controlsLayout, cropImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
