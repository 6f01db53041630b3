// Stand-in for the embedded PS2 core's preference store: it keeps the values it is set to.
package com.ralbenor.play;

import java.util.HashMap;
import java.util.Map;

public final class SettingsManager {
  public static final Map<String, Object> values = new HashMap<>();

  public static void registerPreferenceBoolean(String name, boolean defaultValue) {
  }

  public static void setPreferenceBoolean(String name, boolean value) {
    values.put(name, value);
  }

  public static void setPreferenceInteger(String name, int value) {
    values.put(name, value);
  }
}
