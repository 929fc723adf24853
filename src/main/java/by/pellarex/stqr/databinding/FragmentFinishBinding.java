/*
 * Wraps a view tree inflated from R.layout.fragment_finish, whose top element is a FrameLayout,
 * and exposes two buttons and an image as typed fields. bind fails on the first of btn_done,
 * btn_telegram and sticker that it cannot find.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

public final class FragmentFinishBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, unlike the RelativeLayout roots of the other bindings here; bind's cast
   * enforces it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnTelegram;

  @NonNull
  public final ImageView sticker;

  private FragmentFinishBinding(@NonNull FrameLayout rootView, @NonNull Button btnDone,
      @NonNull Button btnTelegram, @NonNull ImageView sticker) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnTelegram = btnTelegram;
    this.sticker = sticker;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFinishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters, and attaching is left to the next lines so that
    // bind receives the layout root. A true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_finish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFinishBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Ids use underscores while fields are camel case: btn_done fills btnDone and btn_telegram
    // fills btnTelegram. If both buttons are absent, btn_done is reported.
    missingId: {
      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_telegram;
      Button btnTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnTelegram == null) {
        break missingId;
      }

      id = R.id.sticker;
      ImageView sticker = ViewBindings.findChildViewById(rootView, id);
      if (sticker == null) {
        break missingId;
      }

      return new FragmentFinishBinding((FrameLayout) rootView, btnDone, btnTelegram, sticker);
    }
    // Reached only by a break; an id unknown to the resources makes getResourceName throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
