/*
 * Connects the item_color_picker layout to typed fields: a plain colorView and a pickerImgView
 * image under a RelativeLayout root. inflate builds the tree and calls bind. bind looks up both
 * children by id and returns the binding, or throws naming the first one missing.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

public final class ItemColorPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View colorView;

  @NonNull
  public final ImageView pickerImgView;

  private ItemColorPickerBinding(@NonNull RelativeLayout rootView, @NonNull View colorView,
      @NonNull ImageView pickerImgView) {
    this.rootView = rootView;
    this.colorView = colorView;
    this.pickerImgView = pickerImgView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from the parent here. Attaching happens in addView, which fails on a
    // null parent.
    View root = inflater.inflate(R.layout.item_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.colorView;
      View colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.pickerImgView;
      ImageView pickerImgView = ViewBindings.findChildViewById(rootView, id);
      if (pickerImgView == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The cast requires a RelativeLayout root.
      return new ItemColorPickerBinding((RelativeLayout) rootView, colorView, pickerImgView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
