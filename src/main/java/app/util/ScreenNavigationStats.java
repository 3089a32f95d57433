/*
 * Logs screen-to-screen transitions as Firebase "SCREEN_NODE" events, tracking the last screen in
 * shared static state.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ScreenNavigationStats {

  private static String currentScreen = "INITIAL"; // initial state

  public static void logScreenNavigation(Context context, String screen) {
    // A null screen skips the repeat check, so it is always logged, with an edge ending in
    // "_null".
    if (screen != null) {
      if (screen.equals(currentScreen)) return;
    }
    Log.d("ScreenNavigationStats", "logEvent: " + currentScreen + " -> " + screen);
    String screenEdge = currentScreen + "_" + screen;

    currentScreen = screen;

    Bundle bundle = new Bundle();
    bundle.putString("SCREEN_EDGE", screenEdge);
    try {
      FirebaseAnalytics.getInstance(context).logEvent("SCREEN_NODE", bundle);
    } catch (Exception e) {
      Log.e("ScreenNavigationStats", "logEvent: ", e);
    }
  }
}
