/*
 * Wraps a view tree inflated from R.layout.fragment_editor_text and exposes its four required
 * children, including a TextControlsView and an AppCompatEditText, as typed fields. Both inflate
 * overloads end in bind, which checks label, stqrText, textDoneBtn and textStyleView in that
 * order. It throws on the first one that is absent, so a returned binding never holds a null view.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;
import by.pellarex.stqr.presentation.main.view.TextControlsView;

public final class FragmentEditorTextBinding implements ViewBinding {
  /**
   * Returned by getRoot as RelativeLayout; bind's cast makes a root of any other class fail with
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final AppCompatEditText stqrText;

  @NonNull
  public final ImageButton textDoneBtn;

  @NonNull
  public final TextControlsView textStyleView;

  private FragmentEditorTextBinding(@NonNull RelativeLayout rootView, @NonNull TextView label,
      @NonNull AppCompatEditText stqrText, @NonNull ImageButton textDoneBtn,
      @NonNull TextControlsView textStyleView) {
    this.rootView = rootView;
    this.label = label;
    this.stqrText = stqrText;
    this.textDoneBtn = textDoneBtn;
    this.textStyleView = textStyleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root. Attaching, when
    // asked for, happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorTextBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // If stqrText and textStyleView are both absent, the error names stqrText, the earlier lookup.
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.stqrText;
      AppCompatEditText stqrText = ViewBindings.findChildViewById(rootView, id);
      if (stqrText == null) {
        break missingId;
      }

      id = R.id.textDoneBtn;
      ImageButton textDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (textDoneBtn == null) {
        break missingId;
      }

      id = R.id.textStyleView;
      TextControlsView textStyleView = ViewBindings.findChildViewById(rootView, id);
      if (textStyleView == null) {
        break missingId;
      }

      return new FragmentEditorTextBinding((RelativeLayout) rootView, label, stqrText, textDoneBtn,
          textStyleView);
    }
    // Reached only by a break, with id holding the lookup that failed; its resource name becomes
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
