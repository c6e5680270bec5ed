/*
 * Keeps the call page switches in one process-wide instance reached through getInstance. Each
 * switch stays false until its setter runs, and a later login's values overwrite earlier ones.
 */
package com.netease.yunxin.kit.call.dcloud;

/**
 * The call page switches that login hands over (initCallKit stores them here).
 */
public class Settings {
  /**
   * Built when the class loads, so every caller reads and writes the same switches.
   */
  private static final Settings INSTANCE = new Settings();

  private boolean enableFloatingWindow;
  private boolean enableAutoFloatingWindowWhenHome;
  private boolean enableForegroundService;
  private boolean enableAudio2Video;
  private boolean enableVideo2Audio;

  /**
   * The private constructor leaves getInstance as the only way to reach the switches.
   */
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

  public void setEnableAutoFloatingWindowWhenHome(boolean enable) {
    enableAutoFloatingWindowWhenHome = enable;
  }

  public void setEnableForegroundService(boolean enable) {
    enableForegroundService = enable;
  }

  public void setEnableAudio2Video(boolean enable) {
    enableAudio2Video = enable;
  }

  public void setEnableVideo2Audio(boolean enable) {
    enableVideo2Audio = enable;
  }
}
