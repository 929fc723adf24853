/*
 * Holds typed references to the four controls of R.layout.control_text_settings: two ImageButtons,
 * an AppCompatSeekBar and an AppCompatTextView under a RelativeLayout root. Callers get an
 * instance through inflate, which always routes through bind, or by calling bind on an existing
 * root. bind resolves the four children in a fixed order and stops at the first absent one.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

public final class ControlTextSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up by R.id.bgButton, which FragmentEditorBinding also uses; the lookup is scoped to
   * this root, so the two layouts do not collide.
   */
  @NonNull
  public final ImageButton bgButton;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final ImageButton strokeButton;

  @NonNull
  public final AppCompatTextView textBoldBtn;

  private ControlTextSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton bgButton, @NonNull AppCompatSeekBar seekBar,
      @NonNull ImageButton strokeButton, @NonNull AppCompatTextView textBoldBtn) {
    this.rootView = rootView;
    this.bgButton = bgButton;
    this.seekBar = seekBar;
    this.strokeButton = strokeButton;
    this.textBoldBtn = textBoldBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlTextSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlTextSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attachToParent true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.control_text_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlTextSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Lookups run bgButton, seekBar, strokeButton, textBoldBtn; if both seekBar and textBoldBtn
      // were missing, only seekBar would be reported, because the first break wins.
      id = R.id.bgButton;
      ImageButton bgButton = ViewBindings.findChildViewById(rootView, id);
      if (bgButton == null) {
        break missingId;
      }

      id = R.id.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.strokeButton;
      ImageButton strokeButton = ViewBindings.findChildViewById(rootView, id);
      if (strokeButton == null) {
        break missingId;
      }

      id = R.id.textBoldBtn;
      AppCompatTextView textBoldBtn = ViewBindings.findChildViewById(rootView, id);
      if (textBoldBtn == null) {
        break missingId;
      }

      // The RelativeLayout cast comes last, so a wrong root type surfaces only after all four
      // children are found.
      return new ControlTextSettingsBinding((RelativeLayout) rootView, bgButton, seekBar,
          strokeButton, textBoldBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
