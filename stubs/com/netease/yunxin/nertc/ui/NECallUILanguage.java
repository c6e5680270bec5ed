// Stand-in for the call kit UI's language choice.
package com.netease.yunxin.nertc.ui;

public enum NECallUILanguage {
  AUTO,
  ZH_HANS,
  EN
}
