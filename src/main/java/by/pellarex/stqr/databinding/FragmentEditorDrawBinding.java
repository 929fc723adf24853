/*
 * Holds typed references to the drawing editor layout: seven controls, an EraserPanel under
 * R.id.imgView and a label, all under a RelativeLayout root. inflate always delegates to bind,
 * which resolves the nine children in declaration order. bind either returns the filled holder or
 * throws naming the first absent ID. Views are stored in final fields set once in the private
 * constructor, so a binding never changes which views it points to.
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

public final class FragmentEditorDrawBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton colorBtn;

  @NonNull
  public final ImageButton drawBrushBtn;

  @NonNull
  public final ImageButton drawDoneBtn;

  /**
   * Typed as AppCompatSeekBar; a view under R.id.drawSeekBar that is not one fails the cast in
   * bind.
   */
  @NonNull
  public final AppCompatSeekBar drawSeekBar;

  @NonNull
  public final LinearLayout drawTools;

  @NonNull
  public final ImageButton handBtn;

  /**
   * Typed as EraserPanel under the ID R.id.imgView; a view of another class there fails the cast
   * in bind.
   */
  @NonNull
  public final EraserPanel imgView;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageButton undoBtn;

  private FragmentEditorDrawBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton colorBtn, @NonNull ImageButton drawBrushBtn,
      @NonNull ImageButton drawDoneBtn, @NonNull AppCompatSeekBar drawSeekBar,
      @NonNull LinearLayout drawTools, @NonNull ImageButton handBtn, @NonNull EraserPanel imgView,
      @NonNull TextView label, @NonNull ImageButton undoBtn) {
    this.rootView = rootView;
    this.colorBtn = colorBtn;
    this.drawBrushBtn = drawBrushBtn;
    this.drawDoneBtn = drawDoneBtn;
    this.drawSeekBar = drawSeekBar;
    this.drawTools = drawTools;
    this.handBtn = handBtn;
    this.imgView = imgView;
    this.label = label;
    this.undoBtn = undoBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorDrawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorDrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent if one is given; attaching happens only through the addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_editor_draw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorDrawBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Nine lookups run in order; for instance, if handBtn and undoBtn are both absent, id holds
      // R.id.handBtn at the break and only that ID is reported.
      id = R.id.colorBtn;
      ImageButton colorBtn = ViewBindings.findChildViewById(rootView, id);
      if (colorBtn == null) {
        break missingId;
      }

      id = R.id.drawBrushBtn;
      ImageButton drawBrushBtn = ViewBindings.findChildViewById(rootView, id);
      if (drawBrushBtn == null) {
        break missingId;
      }

      id = R.id.drawDoneBtn;
      ImageButton drawDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (drawDoneBtn == null) {
        break missingId;
      }

      id = R.id.drawSeekBar;
      AppCompatSeekBar drawSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (drawSeekBar == null) {
        break missingId;
      }

      id = R.id.drawTools;
      LinearLayout drawTools = ViewBindings.findChildViewById(rootView, id);
      if (drawTools == null) {
        break missingId;
      }

      id = R.id.handBtn;
      ImageButton handBtn = ViewBindings.findChildViewById(rootView, id);
      if (handBtn == null) {
        break missingId;
      }

      id = R.id.imgView;
      EraserPanel imgView = ViewBindings.findChildViewById(rootView, id);
      if (imgView == null) {
        break missingId;
      }

      // R.id.label also appears in FragmentColorPickerBinding; the lookup stays under this
      // rootView.
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.undoBtn;
      ImageButton undoBtn = ViewBindings.findChildViewById(rootView, id);
      if (undoBtn == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after every child lookup has succeeded.
      return new FragmentEditorDrawBinding((RelativeLayout) rootView, colorBtn, drawBrushBtn,
          drawDoneBtn, drawSeekBar, drawTools, handBtn, imgView, label, undoBtn);
    }
    // Reached only through a break, so id always names a view that was looked up and not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
