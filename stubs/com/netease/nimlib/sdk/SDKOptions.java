// Stand-in for the IM SDK's init options: the fields the callers set.
package com.netease.nimlib.sdk;

public class SDKOptions {
  public String appKey;
  public boolean disableAwake;
}
