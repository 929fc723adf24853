/*
 * Wraps a view tree inflated from R.layout.fragment_emotion and exposes eight required children as
 * typed fields. Its lookups match FragmentEmojiBinding's ids except that logoLayout,
 * removeLogoCheckbox and removeLogoLabel are not looked up, so this layout need not contain them.
 * Both inflate overloads pass the root to bind, which either returns a fully populated binding or
 * throws for the first missing id.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

import com.vanniktech.emoji.EmojiTextView;

public final class FragmentEmotionBinding implements ViewBinding {
  /**
   * Exposed through getRoot as RelativeLayout; bind's cast requires the layout's top element to be
   * that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton btnConfirm;

  @NonNull
  public final RecyclerView emojiList;

  @NonNull
  public final EmojiTextView emojiView;

  @NonNull
  public final FrameLayout emojisLayout;

  @NonNull
  public final ImageView imageFace;

  @NonNull
  public final TextView label;

  @NonNull
  public final AppCompatImageView sticker;

  @NonNull
  public final LinearLayout stickerLayout;

  /**
   * Private; instances come only from bind, after all eight lookups succeed.
   */
  private FragmentEmotionBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton btnConfirm, @NonNull RecyclerView emojiList,
      @NonNull EmojiTextView emojiView, @NonNull FrameLayout emojisLayout,
      @NonNull ImageView imageFace, @NonNull TextView label, @NonNull AppCompatImageView sticker,
      @NonNull LinearLayout stickerLayout) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.emojiList = emojiList;
    this.emojiView = emojiView;
    this.emojisLayout = emojisLayout;
    this.imageFace = imageFace;
    this.label = label;
    this.sticker = sticker;
    this.stickerLayout = stickerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmotionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so inflate returns the layout root itself; the parent only
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_emotion, parent, false);
    // A true flag needs a non-null parent; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmotionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The order is btnConfirm, emojiList, emojiView, emojisLayout, imageFace, label, sticker,
    // stickerLayout. If imageFace and sticker are both missing, the error names imageFace.
    missingId: {
      id = R.id.btnConfirm;
      AppCompatImageButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.emojiList;
      RecyclerView emojiList = ViewBindings.findChildViewById(rootView, id);
      if (emojiList == null) {
        break missingId;
      }

      id = R.id.emojiView;
      EmojiTextView emojiView = ViewBindings.findChildViewById(rootView, id);
      if (emojiView == null) {
        break missingId;
      }

      id = R.id.emojisLayout;
      FrameLayout emojisLayout = ViewBindings.findChildViewById(rootView, id);
      if (emojisLayout == null) {
        break missingId;
      }

      id = R.id.imageFace;
      ImageView imageFace = ViewBindings.findChildViewById(rootView, id);
      if (imageFace == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.sticker;
      AppCompatImageView sticker = ViewBindings.findChildViewById(rootView, id);
      if (sticker == null) {
        break missingId;
      }

      id = R.id.stickerLayout;
      LinearLayout stickerLayout = ViewBindings.findChildViewById(rootView, id);
      if (stickerLayout == null) {
        break missingId;
      }

      return new FragmentEmotionBinding((RelativeLayout) rootView, btnConfirm, emojiList, emojiView,
          emojisLayout, imageFace, label, sticker, stickerLayout);
    }
    // id still holds the lookup that failed. getResourceName maps it to a package:type/entry
    // string, or throws Resources.NotFoundException for an id these resources lack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
