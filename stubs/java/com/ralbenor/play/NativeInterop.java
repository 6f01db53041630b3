// Stand-in for the embedded PS2 core's native interface: no emulator runs here. It takes what the
// app hands it and only remembers whether the virtual machine was created.
package com.ralbenor.play;

import android.content.ContentResolver;
import android.content.res.AssetManager;

public final class NativeInterop {
  private static boolean virtualMachineCreated;

  public static void setFilesDirPath(String path) {
  }

  public static void setCacheDirPath(String path) {
  }

  public static void setAssetManager(AssetManager manager) {
  }

  public static void setContentResolver(ContentResolver resolver) {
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
