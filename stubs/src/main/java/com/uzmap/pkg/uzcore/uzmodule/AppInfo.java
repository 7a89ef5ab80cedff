// Stand-in for the app engine's application info handed to ApplicationDelegate (carries nothing here).
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
