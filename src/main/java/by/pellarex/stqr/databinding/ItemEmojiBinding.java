/*
 * Connects the item_emoji layout to a single EmojiTextView child under a FrameLayout root. inflate
 * builds the tree and passes the root to bind. bind finds the emoji view by id and returns the
 * binding, or throws with that id's resource name when it is absent.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

import com.vanniktech.emoji.EmojiTextView;

public final class ItemEmojiBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmojiTextView emoji;

  private ItemEmojiBinding(@NonNull FrameLayout rootView, @NonNull EmojiTextView emoji) {
    this.rootView = rootView;
    this.emoji = emoji;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmojiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEmojiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and a true attachToParent is handled by addView, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.item_emoji, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmojiBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a break here can only mean R.id.emoji was not found under rootView.
    missingId: {
      id = R.id.emoji;
      EmojiTextView emoji = ViewBindings.findChildViewById(rootView, id);
      if (emoji == null) {
        break missingId;
      }

      return new ItemEmojiBinding((FrameLayout) rootView, emoji);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
