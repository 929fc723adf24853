/*
 * Connects the item_pack layout to a single AppCompatTextView title under a RelativeLayout root.
 * inflate builds the tree and hands the root to bind. bind finds packTitleView by id and returns
 * the binding, or throws, naming that id, if it is missing.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

public final class ItemPackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView packTitleView;

  private ItemPackBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView packTitleView) {
    this.rootView = rootView;
    this.packTitleView = packTitleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done by addView, which needs parent to
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPackBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.packTitleView;
      AppCompatTextView packTitleView = ViewBindings.findChildViewById(rootView, id);
      if (packTitleView == null) {
        break missingId;
      }

      // The cast assumes the item's root is a RelativeLayout. Any other root type raises
      // ClassCastException here.
      return new ItemPackBinding((RelativeLayout) rootView, packTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
