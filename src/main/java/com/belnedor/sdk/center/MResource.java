package com.belnedor.sdk.center;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no R class.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdById(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getIdByDrawable(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getIdByLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getIdByStyle(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    /** The text of the string resource with this name. */
    public static String getStringByString(Context context, String name) {
        return context.getString(getIdByName(context, "string", name));
    }
}
