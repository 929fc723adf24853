/*
 * Wraps a view tree inflated from R.layout.fragment_pack and exposes three buttons, a label and a
 * RecyclerView as typed fields. The inflate overloads hand the root to bind, which resolves each
 * id beneath it and throws for the first one that is absent. A returned binding therefore holds no
 * null views.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

public final class FragmentPackBinding implements ViewBinding {
  /**
   * Returned by getRoot as RelativeLayout; bind casts the root, so a different top-level class
   * fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button createNewBtn;

  @NonNull
  public final TextView label;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button tgBtn;

  @NonNull
  public final Button waBtn;

  private FragmentPackBinding(@NonNull RelativeLayout rootView, @NonNull Button createNewBtn,
      @NonNull TextView label, @NonNull RecyclerView recyclerView, @NonNull Button tgBtn,
      @NonNull Button waBtn) {
    this.rootView = rootView;
    this.createNewBtn = createNewBtn;
    this.label = label;
    this.recyclerView = recyclerView;
    this.tgBtn = tgBtn;
    this.waBtn = waBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so the result is the layout root; attaching with a null parent
    // throws NullPointerException on the next lines.
    View root = inflater.inflate(R.layout.fragment_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPackBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups follow the order create_new_btn, label, recyclerView, tg_btn, wa_btn. Underscored
    // ids map to camel-case fields, so tg_btn fills tgBtn. If tg_btn and wa_btn are both missing,
    // tg_btn is named.
    missingId: {
      id = R.id.create_new_btn;
      Button createNewBtn = ViewBindings.findChildViewById(rootView, id);
      if (createNewBtn == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tg_btn;
      Button tgBtn = ViewBindings.findChildViewById(rootView, id);
      if (tgBtn == null) {
        break missingId;
      }

      id = R.id.wa_btn;
      Button waBtn = ViewBindings.findChildViewById(rootView, id);
      if (waBtn == null) {
        break missingId;
      }

      return new FragmentPackBinding((RelativeLayout) rootView, createNewBtn, label, recyclerView,
          tgBtn, waBtn);
    }
    // Maps the failed id to its package:type/entry name, or throws Resources.NotFoundException if
    // these resources lack it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
