// Stand-in for the call kit UI's member grid: a plain LinearLayout holding one tile per member.
package com.netease.yunxin.nertc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GroupCallGridLayout extends LinearLayout {
  public GroupCallGridLayout(Context context) {
    super(context);
  }

  public GroupCallGridLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
