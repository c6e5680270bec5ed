/*
 * Binds the views of the activity_p2p_call_fragment layout to typed fields, so callers reach them
 * without doing their own lookups. A caller either inflates the layout through one of the inflate
 * methods, which both end in bind, or passes an already inflated root straight to bind. bind looks
 * up twelve child views by id in a fixed order and builds the binding only when it finds every
 * one. The root FrameLayout is returned by getRoot and is also exposed as clRoot.
 */
package com.netease.yunxin.nertc.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.netease.yunxin.nertc.ui.R;
import com.netease.yunxin.nertc.ui.view.GroupCallGridLayout;

public final class ActivityP2pCallFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same FrameLayout object as rootView, because bind passes the root for both parameters.
   */
  @NonNull
  public final FrameLayout clRoot;

  @NonNull
  public final ImageView ivInviteUsers;

  @NonNull
  public final ImageView ivSingleToGroupHangup;

  @NonNull
  public final ImageView ivSingleToGroupMuteAudio;

  @NonNull
  public final ImageView ivSingleToGroupMuteVideo;

  @NonNull
  public final ImageView ivSingleToGroupSpeaker;

  @NonNull
  public final ImageView ivSingleToGroupSwitchCamera;

  @NonNull
  public final ImageView ivSingleToGroupSwitchType;

  @NonNull
  public final ImageView ivSingleToGroupVirtualBlur;

  @NonNull
  public final LinearLayout llSingleToGroupOperation;

  @NonNull
  public final FrameLayout p2pFragmentContainer;

  @NonNull
  public final GroupCallGridLayout singleToGroupGridLayout;

  @NonNull
  public final TextView tvSingleToGroupCountdown;

  /**
   * Private, so instances come only from bind, after each child view has been found.
   */
  private ActivityP2pCallFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout clRoot, @NonNull ImageView ivInviteUsers,
      @NonNull ImageView ivSingleToGroupHangup, @NonNull ImageView ivSingleToGroupMuteAudio,
      @NonNull ImageView ivSingleToGroupMuteVideo, @NonNull ImageView ivSingleToGroupSpeaker,
      @NonNull ImageView ivSingleToGroupSwitchCamera, @NonNull ImageView ivSingleToGroupSwitchType,
      @NonNull ImageView ivSingleToGroupVirtualBlur, @NonNull LinearLayout llSingleToGroupOperation,
      @NonNull FrameLayout p2pFragmentContainer,
      @NonNull GroupCallGridLayout singleToGroupGridLayout,
      @NonNull TextView tvSingleToGroupCountdown) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.ivInviteUsers = ivInviteUsers;
    this.ivSingleToGroupHangup = ivSingleToGroupHangup;
    this.ivSingleToGroupMuteAudio = ivSingleToGroupMuteAudio;
    this.ivSingleToGroupMuteVideo = ivSingleToGroupMuteVideo;
    this.ivSingleToGroupSpeaker = ivSingleToGroupSpeaker;
    this.ivSingleToGroupSwitchCamera = ivSingleToGroupSwitchCamera;
    this.ivSingleToGroupSwitchType = ivSingleToGroupSwitchType;
    this.ivSingleToGroupVirtualBlur = ivSingleToGroupVirtualBlur;
    this.llSingleToGroupOperation = llSingleToGroupOperation;
    this.p2pFragmentContainer = p2pFragmentContainer;
    this.singleToGroupGridLayout = singleToGroupGridLayout;
    this.tvSingleToGroupCountdown = tvSingleToGroupCountdown;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityP2pCallFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityP2pCallFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, because inflate with attach set to true would return the
    // parent rather than the inflated root. The parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.activity_p2p_call_fragment, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityP2pCallFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // For example, if ivInviteUsers is found but ivSingleToGroupHangup is not, id is left at
    // R.id.ivSingleToGroupHangup and the break jumps to the message below.
    missingId: {
      // Unchecked cast: a root that is not a FrameLayout fails here with ClassCastException,
      // before any id lookup.
      FrameLayout clRoot = (FrameLayout) rootView;

      id = R.id.ivInviteUsers;
      // findChildViewById searches only below the root, so the root's own id never satisfies one
      // of these lookups.
      ImageView ivInviteUsers = ViewBindings.findChildViewById(rootView, id);
      if (ivInviteUsers == null) {
        break missingId;
      }

      id = R.id.ivSingleToGroupHangup;
      ImageView ivSingleToGroupHangup = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleToGroupHangup == null) {
        break missingId;
      }

      id = R.id.ivSingleToGroupMuteAudio;
      ImageView ivSingleToGroupMuteAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleToGroupMuteAudio == null) {
        break missingId;
      }

      id = R.id.ivSingleToGroupMuteVideo;
      ImageView ivSingleToGroupMuteVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleToGroupMuteVideo == null) {
        break missingId;
      }

      id = R.id.ivSingleToGroupSpeaker;
      ImageView ivSingleToGroupSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleToGroupSpeaker == null) {
        break missingId;
      }

      id = R.id.ivSingleToGroupSwitchCamera;
      ImageView ivSingleToGroupSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleToGroupSwitchCamera == null) {
        break missingId;
      }

      id = R.id.ivSingleToGroupSwitchType;
      ImageView ivSingleToGroupSwitchType = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleToGroupSwitchType == null) {
        break missingId;
      }

      id = R.id.ivSingleToGroupVirtualBlur;
      ImageView ivSingleToGroupVirtualBlur = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleToGroupVirtualBlur == null) {
        break missingId;
      }

      id = R.id.llSingleToGroupOperation;
      LinearLayout llSingleToGroupOperation = ViewBindings.findChildViewById(rootView, id);
      if (llSingleToGroupOperation == null) {
        break missingId;
      }

      id = R.id.p2pFragmentContainer;
      FrameLayout p2pFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (p2pFragmentContainer == null) {
        break missingId;
      }

      id = R.id.singleToGroupGridLayout;
      GroupCallGridLayout singleToGroupGridLayout = ViewBindings.findChildViewById(rootView, id);
      if (singleToGroupGridLayout == null) {
        break missingId;
      }

      id = R.id.tvSingleToGroupCountdown;
      TextView tvSingleToGroupCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleToGroupCountdown == null) {
        break missingId;
      }

      // Reached only after all twelve lookups return non-null views.
      return new ActivityP2pCallFragmentBinding((FrameLayout) rootView, clRoot, ivInviteUsers,
          ivSingleToGroupHangup, ivSingleToGroupMuteAudio, ivSingleToGroupMuteVideo,
          ivSingleToGroupSpeaker, ivSingleToGroupSwitchCamera, ivSingleToGroupSwitchType,
          ivSingleToGroupVirtualBlur, llSingleToGroupOperation, p2pFragmentContainer,
          singleToGroupGridLayout, tvSingleToGroupCountdown);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly the
    // view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
