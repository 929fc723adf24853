/*
 * Binds the editor screen layout: five ImageButtons, a CroppedMotionView under R.id.imageView and
 * a Viewport, all under a RelativeLayout root. Instances are created through inflate or bind, and
 * inflate always hands its result to bind. bind looks up the seven children in declaration order
 * and throws for the first one absent. The resulting object is immutable and keeps every view
 * non-null for as long as it is held.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;
import by.pellarex.stqr.presentation.main.view.Viewport;
import by.pellarex.stqr.presentation.main.view.sticker.CroppedMotionView;

public final class FragmentEditorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Shares R.id.bgButton with ControlTextSettingsBinding; lookups are limited to this root, so
   * each binding gets its own button.
   */
  @NonNull
  public final ImageButton bgButton;

  @NonNull
  public final ImageButton brushBtn;

  @NonNull
  public final ImageButton editorDoneBtn;

  @NonNull
  public final ImageButton eraseBtn;

  /**
   * Typed as CroppedMotionView; a view under R.id.imageView of any other class makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final CroppedMotionView imageView;

  @NonNull
  public final ImageButton textBtn;

  @NonNull
  public final Viewport viewPort;

  private FragmentEditorBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton bgButton,
      @NonNull ImageButton brushBtn, @NonNull ImageButton editorDoneBtn,
      @NonNull ImageButton eraseBtn, @NonNull CroppedMotionView imageView,
      @NonNull ImageButton textBtn, @NonNull Viewport viewPort) {
    this.rootView = rootView;
    this.bgButton = bgButton;
    this.brushBtn = brushBtn;
    this.editorDoneBtn = editorDoneBtn;
    this.eraseBtn = eraseBtn;
    this.imageView = imageView;
    this.textBtn = textBtn;
    this.viewPort = viewPort;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since the addView below dereferences it.
    View root = inflater.inflate(R.layout.fragment_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Lookup order is bgButton, brushBtn, editorDoneBtn, eraseBtn, imageView, textBtn, viewPort;
      // with eraseBtn absent, the error names eraseBtn even if later views are missing too.
      id = R.id.bgButton;
      ImageButton bgButton = ViewBindings.findChildViewById(rootView, id);
      if (bgButton == null) {
        break missingId;
      }

      id = R.id.brushBtn;
      ImageButton brushBtn = ViewBindings.findChildViewById(rootView, id);
      if (brushBtn == null) {
        break missingId;
      }

      id = R.id.editorDoneBtn;
      ImageButton editorDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorDoneBtn == null) {
        break missingId;
      }

      id = R.id.eraseBtn;
      ImageButton eraseBtn = ViewBindings.findChildViewById(rootView, id);
      if (eraseBtn == null) {
        break missingId;
      }

      id = R.id.imageView;
      CroppedMotionView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textBtn;
      ImageButton textBtn = ViewBindings.findChildViewById(rootView, id);
      if (textBtn == null) {
        break missingId;
      }

      id = R.id.viewPort;
      Viewport viewPort = ViewBindings.findChildViewById(rootView, id);
      if (viewPort == null) {
        break missingId;
      }

      // The RelativeLayout cast on the root runs only after all seven lookups succeed.
      return new FragmentEditorBinding((RelativeLayout) rootView, bgButton, brushBtn, editorDoneBtn,
          eraseBtn, imageView, textBtn, viewPort);
    }
    // getResourceName yields the full package:type/entry form, so a missing viewPort reports a
    // name ending in id/viewPort.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
