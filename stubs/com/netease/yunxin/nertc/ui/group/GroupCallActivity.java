// Stand-in for the call kit UI's group call page: a plain page whose invite control calls the options'
// contactSelector and invites what it yields, and whose hang-up control leaves the call.
package com.netease.yunxin.nertc.ui.group;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.yunxin.kit.call.group.GroupCallMember;
import com.netease.yunxin.kit.call.group.NEGroupCall;
import com.netease.yunxin.kit.call.group.NEGroupCallInfo;
import com.netease.yunxin.nertc.ui.CallKitUI;

import java.util.ArrayList;
import java.util.List;

public class GroupCallActivity extends Activity {
  public Button inviteButton;
  public Button hangupButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout root = new LinearLayout(this);
    inviteButton = new Button(this);
    inviteButton.setText("Invite");
    inviteButton.setOnClickListener(v -> invite());
    hangupButton = new Button(this);
    hangupButton.setText("Hang up");
    hangupButton.setOnClickListener(
        v -> {
          NEGroupCall.instance().groupHangup();
          finish();
        });
    root.addView(inviteButton);
    root.addView(hangupButton);
    setContentView(root);
  }

  private void invite() {
    NEGroupCallInfo call = NEGroupCall.instance().currentGroupCallInfo();
    if (call == null || CallKitUI.getOptions() == null) {
      return;
    }
    List<String> members = new ArrayList<>();
    for (GroupCallMember member : call.memberList) {
      members.add(member.accId);
    }
    CallKitUI.getOptions()
        .contactSelector
        .select(
            this,
            call.callId,
            members,
            accounts -> {
              if (accounts != null) {
                NEGroupCall.instance().groupInvite(call.callId, accounts);
              }
            });
  }
}
