// Stand-in for the embedded PS2 core's preference store: it keeps registered defaults and set values.
package com.ralbenor.play;

import java.util.HashMap;
import java.util.Map;

public final class SettingsManager {
  private static final Map<String, Object> defaults = new HashMap<>();
  public static final Map<String, Object> values = new HashMap<>();

  public static void registerPreferenceBoolean(String name, boolean defaultValue) {
    defaults.put(name, defaultValue);
  }

  public static void setPreferenceBoolean(String name, boolean value) {
    values.put(name, value);
  }

  public static void setPreferenceInteger(String name, int value) {
    values.put(name, value);
  }
}
