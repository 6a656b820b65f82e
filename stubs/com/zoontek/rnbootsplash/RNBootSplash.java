// Stand-in for react-native-bootsplash (an npm package with no Maven artifact): it applies the splash theme.
package com.zoontek.rnbootsplash;

import android.app.Activity;
import androidx.annotation.StyleRes;

public final class RNBootSplash {
  public static void init(Activity activity, @StyleRes int themeResId) {
    activity.setTheme(themeResId);
  }
}
