/*
 * Connects the fragment_premium layout to typed fields: an anchor view, three buttons (esc,
 * premium, restore) and three text views (policy, description, title). inflate builds the tree and
 * defers to bind. bind resolves every child by id in a fixed order and builds the binding only
 * when all seven are found. Otherwise it throws, naming the first missing id. The root is exposed
 * through getRoot, and the children through public final fields.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

public final class FragmentPremiumBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View anchorView;

  @NonNull
  public final Button escBtn;

  @NonNull
  public final TextView policyText;

  @NonNull
  public final Button premiumBtn;

  @NonNull
  public final TextView premiumDesc;

  @NonNull
  public final TextView premiumTitle;

  @NonNull
  public final Button restoreBtn;

  private FragmentPremiumBinding(@NonNull RelativeLayout rootView, @NonNull View anchorView,
      @NonNull Button escBtn, @NonNull TextView policyText, @NonNull Button premiumBtn,
      @NonNull TextView premiumDesc, @NonNull TextView premiumTitle, @NonNull Button restoreBtn) {
    this.rootView = rootView;
    this.anchorView = anchorView;
    this.escBtn = escBtn;
    this.policyText = policyText;
    this.premiumBtn = premiumBtn;
    this.premiumDesc = premiumDesc;
    this.premiumTitle = premiumTitle;
    this.restoreBtn = restoreBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching. The caller receives a detached root it
    // must add to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach argument is kept false so the parent only shapes the root's layout params. The
    // manual addView handles attaching and fails when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPremiumBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the first view that
    // was not found. For example, if anchorView and escBtn are present but policyText is absent,
    // the block exits with id = R.id.policyText and the exception message names that resource.
    missingId: {
      id = R.id.anchorView;
      View anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      id = R.id.escBtn;
      Button escBtn = ViewBindings.findChildViewById(rootView, id);
      if (escBtn == null) {
        break missingId;
      }

      id = R.id.policyText;
      TextView policyText = ViewBindings.findChildViewById(rootView, id);
      if (policyText == null) {
        break missingId;
      }

      id = R.id.premiumBtn;
      Button premiumBtn = ViewBindings.findChildViewById(rootView, id);
      if (premiumBtn == null) {
        break missingId;
      }

      id = R.id.premiumDesc;
      TextView premiumDesc = ViewBindings.findChildViewById(rootView, id);
      if (premiumDesc == null) {
        break missingId;
      }

      id = R.id.premiumTitle;
      TextView premiumTitle = ViewBindings.findChildViewById(rootView, id);
      if (premiumTitle == null) {
        break missingId;
      }

      id = R.id.restoreBtn;
      Button restoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (restoreBtn == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a RelativeLayout. A different root type in the
      // layout raises ClassCastException here rather than the missing-view error.
      return new FragmentPremiumBinding((RelativeLayout) rootView, anchorView, escBtn, policyText,
          premiumBtn, premiumDesc, premiumTitle, restoreBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
