/*
 * Wraps a view tree inflated from R.layout.fragment_editor_erase and exposes its ten required
 * child views as typed final fields. Either inflate overload inflates the layout and hands the
 * root to bind. bind looks up every child beneath that root and returns a binding only when all of
 * them are present; otherwise it throws, naming the first id it could not find. The fields are set
 * once in the private constructor, so a binding stays tied to the one view tree it was built from.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;
import by.pellarex.stqr.presentation.main.view.eraser.EraserPanel;

public final class FragmentEditorEraseBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with the narrower RelativeLayout type. bind casts the
   * root to this type, so a layout whose top element is another class fails with
   * ClassCastException, and only after every lookup has succeeded.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton antiEraserBtn;

  @NonNull
  public final ImageButton eraseDoneBtn;

  @NonNull
  public final AppCompatSeekBar eraseSeekBar;

  @NonNull
  public final LinearLayout eraseTools;

  @NonNull
  public final EraserPanel eraseView;

  @NonNull
  public final ImageButton eraserBtn;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageButton maskBtn;

  @NonNull
  public final ImageButton moveBtn;

  @NonNull
  public final ImageButton undoEraseBtn;

  /**
   * Private, so every instance comes from bind, which has already confirmed that each argument is
   * non-null.
   */
  private FragmentEditorEraseBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton antiEraserBtn, @NonNull ImageButton eraseDoneBtn,
      @NonNull AppCompatSeekBar eraseSeekBar, @NonNull LinearLayout eraseTools,
      @NonNull EraserPanel eraseView, @NonNull ImageButton eraserBtn, @NonNull TextView label,
      @NonNull ImageButton maskBtn, @NonNull ImageButton moveBtn,
      @NonNull ImageButton undoEraseBtn) {
    this.rootView = rootView;
    this.antiEraserBtn = antiEraserBtn;
    this.eraseDoneBtn = eraseDoneBtn;
    this.eraseSeekBar = eraseSeekBar;
    this.eraseTools = eraseTools;
    this.eraseView = eraseView;
    this.eraserBtn = eraserBtn;
    this.label = label;
    this.maskBtn = maskBtn;
    this.moveBtn = moveBtn;
    this.undoEraseBtn = undoEraseBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorEraseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to be resolved against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the parent is passed only to resolve the
    // root's layout parameters. Attaching is done below so that bind always receives the layout
    // root, rather than the parent that inflate would return if it attached.
    View root = inflater.inflate(R.layout.fragment_editor_erase, parent, false);
    // Passing true requires a non-null parent; with a null parent this call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorEraseBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field-name order and stop at the first absent view: if maskBtn and moveBtn
    // are both missing, only maskBtn is named in the error.
    missingId: {
      id = R.id.antiEraserBtn;
      ImageButton antiEraserBtn = ViewBindings.findChildViewById(rootView, id);
      if (antiEraserBtn == null) {
        break missingId;
      }

      id = R.id.eraseDoneBtn;
      ImageButton eraseDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (eraseDoneBtn == null) {
        break missingId;
      }

      id = R.id.eraseSeekBar;
      AppCompatSeekBar eraseSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (eraseSeekBar == null) {
        break missingId;
      }

      id = R.id.eraseTools;
      LinearLayout eraseTools = ViewBindings.findChildViewById(rootView, id);
      if (eraseTools == null) {
        break missingId;
      }

      id = R.id.eraseView;
      EraserPanel eraseView = ViewBindings.findChildViewById(rootView, id);
      if (eraseView == null) {
        break missingId;
      }

      id = R.id.eraserBtn;
      ImageButton eraserBtn = ViewBindings.findChildViewById(rootView, id);
      if (eraserBtn == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.maskBtn;
      ImageButton maskBtn = ViewBindings.findChildViewById(rootView, id);
      if (maskBtn == null) {
        break missingId;
      }

      id = R.id.moveBtn;
      ImageButton moveBtn = ViewBindings.findChildViewById(rootView, id);
      if (moveBtn == null) {
        break missingId;
      }

      id = R.id.undoEraseBtn;
      ImageButton undoEraseBtn = ViewBindings.findChildViewById(rootView, id);
      if (undoEraseBtn == null) {
        break missingId;
      }

      return new FragmentEditorEraseBinding((RelativeLayout) rootView, antiEraserBtn, eraseDoneBtn,
          eraseSeekBar, eraseTools, eraseView, eraserBtn, label, maskBtn, moveBtn, undoEraseBtn);
    }
    // getResourceName turns the numeric id back into its package:type/entry name; an id unknown to
    // these resources makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
