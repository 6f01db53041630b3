// Stand-in for the embedded PS2 core's game screen: it runs no game and shows the path it was
// started with.
package com.ralbenor.play;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EmulatorActivity extends Activity {
  static final String EXTRA_GAME_PATH = "gamePath";

  public static void RegisterPreferences() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView path = new TextView(this);
    path.setText(getIntent().getStringExtra(EXTRA_GAME_PATH));
    setContentView(path);
  }
}
