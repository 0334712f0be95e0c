/*
 * Each lookup asks the context's Resources for a name of the given type in that context's own
 * package, and gets 0 back when none exists.
 */
package com.weldeno.utils;

import android.content.Context;
import android.view.View;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R class of its own.
 */
public class ResourceUtil {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to nearest: 10 dp at density 1.5 is 15.0 + 0.5 = 15.5, cast to 15; at 1.33 it is
        // 13.3 + 0.5 = 13.8, cast to 13.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
