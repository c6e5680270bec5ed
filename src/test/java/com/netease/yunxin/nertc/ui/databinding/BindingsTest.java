/*
 * Inflates both view-binding classes under Robolectric. It checks that each binding field is the
 * view found by the matching id in the inflated tree, along with a few parent-child links in the
 * layouts.
 */
package com.netease.yunxin.nertc.ui.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.netease.yunxin.nertc.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
  @Test
  public void bothBindingsInflateTheirLayouts() {
    LayoutInflater inflater =
        LayoutInflater.from(RuntimeEnvironment.getApplication());
    ActivityP2pCallFragmentBinding call = ActivityP2pCallFragmentBinding.inflate(inflater);
    // The call layout's root view is clRoot itself.
    assertSame(call.getRoot(), call.clRoot);
    assertSame(call.ivSingleToGroupHangup, call.getRoot().findViewById(R.id.ivSingleToGroupHangup));
    assertSame(call.ivInviteUsers, call.getRoot().findViewById(R.id.ivInviteUsers));
    // The mute button sits directly inside llSingleToGroupOperation, and the grid is a direct
    // child of the root.
    assertSame(call.llSingleToGroupOperation, call.ivSingleToGroupMuteAudio.getParent());
    assertSame(call.getRoot(), call.singleToGroupGridLayout.getParent());

    FrameLayout parent = new FrameLayout(inflater.getContext());
    ViewSingleToGroupMemberItemBinding tile =
        ViewSingleToGroupMemberItemBinding.inflate(inflater, parent, true);
    assertSame(tile.getRoot(), parent.getChildAt(0));
    assertSame(tile.tvUserName, tile.getRoot().findViewById(R.id.tvUserName));
    assertSame(tile.userVideoView, tile.getRoot().findViewById(R.id.userVideoView));
    // The member tile root has exactly five children, so adding or removing a view in that layout
    // changes this count.
    assertEquals(5, tile.getRoot().getChildCount());
  }
}
