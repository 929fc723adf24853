/*
 * Connects the fragment_subscription layout to typed fields. These cover a paged area (a
 * ViewPager, a PageIndicatorView and their enclosing RelativeLayout), a RecyclerView of
 * subscriptions, three buttons and two text views. inflate builds the tree and calls bind. bind
 * resolves the nine children by id one after another and constructs the binding only if none is
 * missing. Otherwise it throws, naming the first absent id. The root RelativeLayout is returned by
 * getRoot.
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
import androidx.viewpager.widget.ViewPager;

import by.pellarex.stqr.R;

import com.rd.PageIndicatorView;

public final class FragmentSubscriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button escButton;

  @NonNull
  public final PageIndicatorView pageIndicatorView;

  @NonNull
  public final ViewPager pager;

  /**
   * A RelativeLayout nested inside the root, separate from rootView. Code laying out the pager
   * works with this field, not with getRoot.
   */
  @NonNull
  public final RelativeLayout pagerLayout;

  @NonNull
  public final TextView policyTextView;

  @NonNull
  public final Button premiumButton;

  @NonNull
  public final Button restoreButton;

  @NonNull
  public final RecyclerView subscriptionsRecyclerView;

  @NonNull
  public final TextView titleText;

  private FragmentSubscriptionBinding(@NonNull RelativeLayout rootView, @NonNull Button escButton,
      @NonNull PageIndicatorView pageIndicatorView, @NonNull ViewPager pager,
      @NonNull RelativeLayout pagerLayout, @NonNull TextView policyTextView,
      @NonNull Button premiumButton, @NonNull Button restoreButton,
      @NonNull RecyclerView subscriptionsRecyclerView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.escButton = escButton;
    this.pageIndicatorView = pageIndicatorView;
    this.pager = pager;
    this.pagerLayout = pagerLayout;
    this.policyTextView = policyTextView;
    this.premiumButton = premiumButton;
    this.restoreButton = restoreButton;
    this.subscriptionsRecyclerView = subscriptionsRecyclerView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root that the caller must attach itself, for example by returning it from
    // a fragment's view creation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes are resolved against it. Attaching
    // is left to addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    // The nine lookups share one id variable, and each step assigns it before searching. If pager
    // and pagerLayout are both missing, escButton and pageIndicatorView succeed, the pager lookup
    // breaks with id = R.id.pager, and pagerLayout is never checked.
    missingId: {
      id = R.id.escButton;
      Button escButton = ViewBindings.findChildViewById(rootView, id);
      if (escButton == null) {
        break missingId;
      }

      id = R.id.pageIndicatorView;
      PageIndicatorView pageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicatorView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pagerLayout;
      RelativeLayout pagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pagerLayout == null) {
        break missingId;
      }

      id = R.id.policyTextView;
      TextView policyTextView = ViewBindings.findChildViewById(rootView, id);
      if (policyTextView == null) {
        break missingId;
      }

      id = R.id.premiumButton;
      Button premiumButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumButton == null) {
        break missingId;
      }

      id = R.id.restoreButton;
      Button restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.subscriptionsRecyclerView;
      RecyclerView subscriptionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new FragmentSubscriptionBinding((RelativeLayout) rootView, escButton,
          pageIndicatorView, pager, pagerLayout, policyTextView, premiumButton, restoreButton,
          subscriptionsRecyclerView, titleText);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
