// Stand-in for the call kit logger's ParameterMap: builds "name{key=value, ...}" log text.
package com.netease.yunxin.kit.alog;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterMap {
  private final String name;
  private final Map<String, Object> values = new LinkedHashMap<>();

  public ParameterMap(String name) {
    this.name = name;
  }

  public ParameterMap append(String key, Object value) {
    values.put(key, value);
    return this;
  }

  public String toValue() {
    return name + values;
  }
}
