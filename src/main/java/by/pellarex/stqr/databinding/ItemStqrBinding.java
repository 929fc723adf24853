/*
 * Binds the item_stqr layout to typed fields. inflate builds the view tree and passes its root to
 * bind. bind looks up the delete button, the emoji text view and the image by id and stores them,
 * together with the RelativeLayout root, in final fields. An already inflated view can also be
 * passed straight to bind. The constructor is private, so every instance comes from bind and holds
 * all three child views.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

import com.vanniktech.emoji.EmojiTextView;

public final class ItemStqrBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteBtn;

  @NonNull
  public final EmojiTextView emojiView;

  @NonNull
  public final AppCompatImageView stqrImg;

  private ItemStqrBinding(@NonNull RelativeLayout rootView, @NonNull ImageView deleteBtn,
      @NonNull EmojiTextView emojiView, @NonNull AppCompatImageView stqrImg) {
    this.rootView = rootView;
    this.deleteBtn = deleteBtn;
    this.emojiView = emojiView;
    this.stqrImg = stqrImg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStqrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStqrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attaching is
    // left false and done by hand below, so there is one code path whichever way attachToParent is
    // set.
    View root = inflater.inflate(R.layout.item_stqr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStqrBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before checking the result. The first missing view breaks
    // out of the block with that id still set, so the exception names exactly that view. The
    // lookup order decides which one is reported if several are absent.
    missingId: {
      id = R.id.deleteBtn;
      ImageView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.emojiView;
      EmojiTextView emojiView = ViewBindings.findChildViewById(rootView, id);
      if (emojiView == null) {
        break missingId;
      }

      id = R.id.stqrImg;
      AppCompatImageView stqrImg = ViewBindings.findChildViewById(rootView, id);
      if (stqrImg == null) {
        break missingId;
      }

      // The cast requires the bound root to be a RelativeLayout; any other root type fails here
      // with a ClassCastException.
      return new ItemStqrBinding((RelativeLayout) rootView, deleteBtn, emojiView, stqrImg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
