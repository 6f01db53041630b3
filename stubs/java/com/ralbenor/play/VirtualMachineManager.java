// Stand-in for the embedded PS2 core's launcher: it starts EmulatorActivity with the game's path.
package com.ralbenor.play;

import android.content.Context;
import android.content.Intent;

public final class VirtualMachineManager {
  public static void launchGame(Context context, String gamePath, Runnable onFinished) {
    context.startActivity(new Intent(context, EmulatorActivity.class)
        .putExtra(EmulatorActivity.EXTRA_GAME_PATH, gamePath));
  }
}
