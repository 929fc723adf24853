/*
 * Connects the fragment_settings layout, whose root is a ConstraintLayout, to typed fields: one
 * checkbox and seven text views for the settings rows. inflate builds the tree and hands the root
 * to bind. bind finds each child by id and returns the binding only when all eight exist;
 * otherwise it throws with the resource name of the first one missing. getRoot returns the
 * ConstraintLayout itself, so callers need no cast.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbAutoCrop;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView tvAutoCrop;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvInvite;

  @NonNull
  public final TextView tvRateApp;

  @NonNull
  public final TextView tvRestore;

  @NonNull
  public final TextView tvTelegramSupport;

  /**
   * Private, so instances come only from bind, and every field is non-null after a successful
   * bind.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbAutoCrop,
      @NonNull TextView label, @NonNull TextView tvAutoCrop, @NonNull TextView tvContact,
      @NonNull TextView tvInvite, @NonNull TextView tvRateApp, @NonNull TextView tvRestore,
      @NonNull TextView tvTelegramSupport) {
    this.rootView = rootView;
    this.cbAutoCrop = cbAutoCrop;
    this.label = label;
    this.tvAutoCrop = tvAutoCrop;
    this.tvContact = tvContact;
    this.tvInvite = tvInvite;
    this.tvRateApp = tvRateApp;
    this.tvRestore = tvRestore;
    this.tvTelegramSupport = tvTelegramSupport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // addView appends the already-inflated root as the parent's last child. Passing true with a
    // null parent throws NullPointerException at this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first miss ends the block. If both cbAutoCrop and
    // tvRestore are absent, only cbAutoCrop is reported, because id still holds R.id.cbAutoCrop
    // when the break happens.
    missingId: {
      id = R.id.cbAutoCrop;
      // findChildViewById is generic and its result is cast to the assigned type. A view with this
      // id that is not a CheckBox makes this assignment throw ClassCastException instead of
      // returning null.
      CheckBox cbAutoCrop = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoCrop == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.tvAutoCrop;
      TextView tvAutoCrop = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoCrop == null) {
        break missingId;
      }

      id = R.id.tvContact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = R.id.tvInvite;
      TextView tvInvite = ViewBindings.findChildViewById(rootView, id);
      if (tvInvite == null) {
        break missingId;
      }

      id = R.id.tvRateApp;
      TextView tvRateApp = ViewBindings.findChildViewById(rootView, id);
      if (tvRateApp == null) {
        break missingId;
      }

      id = R.id.tvRestore;
      TextView tvRestore = ViewBindings.findChildViewById(rootView, id);
      if (tvRestore == null) {
        break missingId;
      }

      id = R.id.tvTelegramSupport;
      TextView tvTelegramSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvTelegramSupport == null) {
        break missingId;
      }

      return new FragmentSettingsBinding((ConstraintLayout) rootView, cbAutoCrop, label, tvAutoCrop,
          tvContact, tvInvite, tvRateApp, tvRestore, tvTelegramSupport);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
