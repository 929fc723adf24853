/*
 * Connects the fragment_telegram_auth layout, whose root is a NestedScrollView, to typed fields.
 * These are a start button, a back image, two explanatory text views, a toolbar Space, and a video
 * area made of a FrameLayout container, a background ImageView and an ExoPlayer PlayerView.
 * inflate builds the tree and calls bind. bind checks all eight ids in order and either returns
 * the full binding or throws, naming the first one missing.
 */
package by.pellarex.stqr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.pellarex.stqr.R;

import com.google.android.exoplayer2.ui.PlayerView;

public final class FragmentTelegramAuthBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnStartButton;

  @NonNull
  public final FrameLayout flVideoContainer;

  @NonNull
  public final ImageView ivBackBtn;

  @NonNull
  public final TextView telegramAuthPrivacyExplainTitle;

  @NonNull
  public final TextView telegramAuthProcessExplainTitle;

  @NonNull
  public final Space toolbarSpace;

  @NonNull
  public final ImageView videoBackground;

  /**
   * The binding only holds the PlayerView. No player is created or attached here, so callers must
   * set one before anything plays.
   */
  @NonNull
  public final PlayerView videoView;

  private FragmentTelegramAuthBinding(@NonNull NestedScrollView rootView,
      @NonNull Button btnStartButton, @NonNull FrameLayout flVideoContainer,
      @NonNull ImageView ivBackBtn, @NonNull TextView telegramAuthPrivacyExplainTitle,
      @NonNull TextView telegramAuthProcessExplainTitle, @NonNull Space toolbarSpace,
      @NonNull ImageView videoBackground, @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.btnStartButton = btnStartButton;
    this.flVideoContainer = flVideoContainer;
    this.ivBackBtn = ivBackBtn;
    this.telegramAuthPrivacyExplainTitle = telegramAuthPrivacyExplainTitle;
    this.telegramAuthProcessExplainTitle = telegramAuthProcessExplainTitle;
    this.toolbarSpace = toolbarSpace;
    this.videoBackground = videoBackground;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTelegramAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form: no parent and no attaching. The returned root is not yet in any
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTelegramAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call. The attachToParent flag is honoured by addView
    // below, which dereferences parent and so needs it non-null in that case.
    View root = inflater.inflate(R.layout.fragment_telegram_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTelegramAuthBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id first, so a break always leaves id at the first view not found.
    // If btnStartButton exists but flVideoContainer does not, the exception names
    // R.id.flVideoContainer and the later six are not checked.
    missingId: {
      id = R.id.btnStartButton;
      Button btnStartButton = ViewBindings.findChildViewById(rootView, id);
      if (btnStartButton == null) {
        break missingId;
      }

      id = R.id.flVideoContainer;
      FrameLayout flVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (flVideoContainer == null) {
        break missingId;
      }

      id = R.id.ivBackBtn;
      ImageView ivBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.telegramAuthPrivacyExplainTitle;
      TextView telegramAuthPrivacyExplainTitle = ViewBindings.findChildViewById(rootView, id);
      if (telegramAuthPrivacyExplainTitle == null) {
        break missingId;
      }

      id = R.id.telegramAuthProcessExplainTitle;
      TextView telegramAuthProcessExplainTitle = ViewBindings.findChildViewById(rootView, id);
      if (telegramAuthProcessExplainTitle == null) {
        break missingId;
      }

      // The layout id is toolbar_space while the field is toolbarSpace. The lookup must use the id
      // as spelled in the layout, and renaming either one breaks the binding.
      id = R.id.toolbar_space;
      Space toolbarSpace = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSpace == null) {
        break missingId;
      }

      id = R.id.videoBackground;
      ImageView videoBackground = ViewBindings.findChildViewById(rootView, id);
      if (videoBackground == null) {
        break missingId;
      }

      id = R.id.videoView;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a NestedScrollView. Any other root type throws
      // ClassCastException here.
      return new FragmentTelegramAuthBinding((NestedScrollView) rootView, btnStartButton,
          flVideoContainer, ivBackBtn, telegramAuthPrivacyExplainTitle,
          telegramAuthProcessExplainTitle, toolbarSpace, videoBackground, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
