// Stand-in for the uni-app host runtime's UniJSCallback: hands a module's answer back to script.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
  void invoke(Object data);
}
