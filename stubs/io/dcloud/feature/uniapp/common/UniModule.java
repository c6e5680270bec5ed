// Stand-in for the uni-app host runtime's UniModule: the base of script-callable modules; the host sets
// mUniSDKInstance after creating the module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
  public UniSDKInstance mUniSDKInstance;
}
