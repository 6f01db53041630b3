// Stand-in for the embedded PS2 core's native interface: no emulator runs here. It keeps what the
// app hands it, so a boot can be followed.
package com.ralbenor.play;

import android.content.ContentResolver;
import android.content.res.AssetManager;

public final class NativeInterop {
  private static String filesDirPath;
  private static String cacheDirPath;
  private static AssetManager assetManager;
  private static ContentResolver contentResolver;
  private static boolean virtualMachineCreated;

  public static void setFilesDirPath(String path) {
    filesDirPath = path;
  }

  public static void setCacheDirPath(String path) {
    cacheDirPath = path;
  }

  public static void setAssetManager(AssetManager manager) {
    assetManager = manager;
  }

  public static void setContentResolver(ContentResolver resolver) {
    contentResolver = resolver;
  }

  public static boolean isVirtualMachineCreated() {
    return virtualMachineCreated;
  }

  public static void createVirtualMachine() {
    virtualMachineCreated = true;
  }

  public static void notifyPreferencesChanged() {
  }
}
