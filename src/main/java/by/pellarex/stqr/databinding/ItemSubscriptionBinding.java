/*
 * Binds the item_subscription layout. inflate builds the view tree and bind resolves five children
 * by id into public final fields, alongside the RelativeLayout root that getRoot returns. Those
 * children are the period description, period, price and save text views and an inner
 * RelativeLayout. Instances only come from bind, through the private constructor. This guarantees
 * that every field is non-null once a binding exists. Code that already has the inflated row view
 * can call bind directly instead of inflate.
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

public final class ItemSubscriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView periodDescText;

  @NonNull
  public final AppCompatTextView periodText;

  @NonNull
  public final AppCompatTextView priceText;

  @NonNull
  public final AppCompatTextView saveText;

  /**
   * A nested RelativeLayout inside the root, distinct from rootView, found by its own id.
   */
  @NonNull
  public final RelativeLayout topLayout;

  private ItemSubscriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView periodDescText, @NonNull AppCompatTextView periodText,
      @NonNull AppCompatTextView priceText, @NonNull AppCompatTextView saveText,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.periodDescText = periodDescText;
    this.periodText = periodText;
    this.priceText = priceText;
    this.saveText = saveText;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent gives the root correct layout params without attaching it.
    // Adding it is then done explicitly only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    // The views are checked in field order: period description, period, price, save, top layout. A
    // null result jumps past the return with id holding the failed lookup. getResourceName then
    // turns that id into its package:type/entry name for the NullPointerException message.
    missingId: {
      id = R.id.periodDescText;
      AppCompatTextView periodDescText = ViewBindings.findChildViewById(rootView, id);
      if (periodDescText == null) {
        break missingId;
      }

      id = R.id.periodText;
      AppCompatTextView periodText = ViewBindings.findChildViewById(rootView, id);
      if (periodText == null) {
        break missingId;
      }

      id = R.id.priceText;
      AppCompatTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.saveText;
      AppCompatTextView saveText = ViewBindings.findChildViewById(rootView, id);
      if (saveText == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The root must be a RelativeLayout or the
      // cast throws.
      return new ItemSubscriptionBinding((RelativeLayout) rootView, periodDescText, periodText,
          priceText, saveText, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
