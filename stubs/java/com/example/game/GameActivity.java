package com.example.game;

import android.app.Activity;

/**
 * Stand-in for the game's own activity, which the loader starts through its "launcher"
 * meta-data; the game itself is not part of this project.
 */
public class GameActivity extends Activity {
}
