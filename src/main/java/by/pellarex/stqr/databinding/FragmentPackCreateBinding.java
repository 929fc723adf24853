/*
 * Wraps a view tree inflated from R.layout.fragment_pack_create and exposes an image button, a
 * label and an AppCompatEditText as typed fields. bind returns a binding only when all three are
 * found beneath the root, and otherwise throws for the first missing one.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

public final class FragmentPackCreateBinding implements ViewBinding {
  /**
   * bind casts the root to RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton btnCreate;

  @NonNull
  public final TextView label;

  @NonNull
  public final AppCompatEditText textField;

  private FragmentPackCreateBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton btnCreate, @NonNull TextView label,
      @NonNull AppCompatEditText textField) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.label = label;
    this.textField = textField;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPackCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPackCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passed false so that inflate returns the layout root rather than the parent; a true flag
    // with a null parent throws NullPointerException below.
    View root = inflater.inflate(R.layout.fragment_pack_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPackCreateBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Checks btn_create, then label, then text_field. If btn_create and text_field are both
    // absent, only btn_create appears in the message.
    missingId: {
      id = R.id.btn_create;
      AppCompatImageButton btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.text_field;
      AppCompatEditText textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      return new FragmentPackCreateBinding((RelativeLayout) rootView, btnCreate, label, textField);
    }
    // getResourceName throws Resources.NotFoundException instead when the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
