/*
 * Reads and writes the system clipboard as plain text through the activity that PlatformCaohua
 * holds, so that activity must be set before either method is used.
 */
package com.game.platform;

import android.content.Context;
import android.text.ClipboardManager;

public class AppUtils {

    public static String getClipText () {
        ClipboardManager cmb = (ClipboardManager) PlatformCaohua.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        CharSequence text = cmb.getText();
        // Returns an empty string, never null, when the clipboard holds no text.
        return text == null ? "" : text.toString();
    }

    public static void setClipText(final String content) {
        PlatformCaohua.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cmb = (ClipboardManager) PlatformCaohua.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
