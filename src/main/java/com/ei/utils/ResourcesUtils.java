package com.ei.utils;

import android.content.Context;

/**
 * Looks resources up by name in the application package; an unknown name gives 0 (or false).
 */
public class ResourcesUtils {

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static boolean getBoolean(Context context, String name) {
        int id = getIdentifier(context, name, "bool");
        return id != 0 && context.getResources().getBoolean(id);
    }

    public static int getInteger(Context context, String name) {
        int id = getIdentifier(context, name, "integer");
        return id != 0 ? context.getResources().getInteger(id) : 0;
    }

    private static int getIdentifier(Context context, String name, String type) {
        return name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
