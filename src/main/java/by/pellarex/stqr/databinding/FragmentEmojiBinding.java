/*
 * Wraps a view tree inflated from R.layout.fragment_emoji and exposes its eleven required children
 * as typed fields. Among them are a RecyclerView, an EmojiTextView from the vanniktech emoji
 * library, and a check box with its label. The inflate overloads only inflate and optionally
 * attach. bind does the work: it resolves each id beneath the root in a fixed order and either
 * builds the binding or throws for the first id it misses. Nothing is nullable afterwards, so
 * callers can use every field without checks.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

import com.vanniktech.emoji.EmojiTextView;

public final class FragmentEmojiBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which returns it as RelativeLayout; the cast in bind
   * makes this the required type of the layout's top element.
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
  public final LinearLayout logoLayout;

  @NonNull
  public final AppCompatCheckBox removeLogoCheckbox;

  @NonNull
  public final TextView removeLogoLabel;

  @NonNull
  public final AppCompatImageView sticker;

  @NonNull
  public final LinearLayout stickerLayout;

  /**
   * Private, so bind is the only path to an instance, and every argument has already passed its
   * null check.
   */
  private FragmentEmojiBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton btnConfirm, @NonNull RecyclerView emojiList,
      @NonNull EmojiTextView emojiView, @NonNull FrameLayout emojisLayout,
      @NonNull ImageView imageFace, @NonNull TextView label, @NonNull LinearLayout logoLayout,
      @NonNull AppCompatCheckBox removeLogoCheckbox, @NonNull TextView removeLogoLabel,
      @NonNull AppCompatImageView sticker, @NonNull LinearLayout stickerLayout) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.emojiList = emojiList;
    this.emojiView = emojiView;
    this.emojisLayout = emojisLayout;
    this.imageFace = imageFace;
    this.label = label;
    this.logoLayout = logoLayout;
    this.removeLogoCheckbox = removeLogoCheckbox;
    this.removeLogoLabel = removeLogoLabel;
    this.sticker = sticker;
    this.stickerLayout = stickerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmojiBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is returned detached and without
    // parent-resolved layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmojiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root, not the parent,
    // which is what bind expects.
    View root = inflater.inflate(R.layout.fragment_emoji, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmojiBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Eleven lookups run in field-name order, and the first null ends the block. If both
    // logoLayout and sticker are absent, the message names only logoLayout.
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

      id = R.id.logoLayout;
      LinearLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.removeLogoCheckbox;
      AppCompatCheckBox removeLogoCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (removeLogoCheckbox == null) {
        break missingId;
      }

      id = R.id.removeLogoLabel;
      TextView removeLogoLabel = ViewBindings.findChildViewById(rootView, id);
      if (removeLogoLabel == null) {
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

      // Reached only when every lookup returned a view; the RelativeLayout cast can still fail
      // with ClassCastException.
      return new FragmentEmojiBinding((RelativeLayout) rootView, btnConfirm, emojiList, emojiView,
          emojisLayout, imageFace, label, logoLayout, removeLogoCheckbox, removeLogoLabel, sticker,
          stickerLayout);
    }
    // Turns the failed id into its package:type/entry name; an id unknown to these resources
    // throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
