package com.netease.yunxin.kit.call.dcloud;

/**
 * The call page switches that login hands over (initCallKit stores them here).
 */
public class Settings {
  private static final Settings INSTANCE = new Settings();

  private boolean enableFloatingWindow;
  private boolean enableAutoFloatingWindowWhenHome;
  private boolean enableForegroundService;
  private boolean enableAudio2Video;
  private boolean enableVideo2Audio;

  private Settings() {}

  public static Settings getInstance() {
    return INSTANCE;
  }

  public boolean isEnableFloatingWindow() {
    return enableFloatingWindow;
  }

  public void setEnableFloatingWindow(boolean enable) {
    enableFloatingWindow = enable;
  }

  public boolean isEnableAutoFloatingWindowWhenHome() {
    return enableAutoFloatingWindowWhenHome;
  }

  public void setEnableAutoFloatingWindowWhenHome(boolean enable) {
    enableAutoFloatingWindowWhenHome = enable;
  }

  public boolean isEnableForegroundService() {
    return enableForegroundService;
  }

  public void setEnableForegroundService(boolean enable) {
    enableForegroundService = enable;
  }

  public boolean isEnableAudio2Video() {
    return enableAudio2Video;
  }

  public void setEnableAudio2Video(boolean enable) {
    enableAudio2Video = enable;
  }

  public boolean isEnableVideo2Audio() {
    return enableVideo2Audio;
  }

  public void setEnableVideo2Audio(boolean enable) {
    enableVideo2Audio = enable;
  }
}
