/*
 * Resolves resource ids by name and type inside the host app's own package, so code can reach
 * resources without compile-time R references.
 */
package com.garvidor.didi.openapi.tracking;

import android.content.Context;

/**
 * 按名字查找宿主应用中的资源id, 找不到时为0
 */
public class ResourceHelper {

    private final Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getId(String name, String type) {
        // getIdentifier returns 0 when nothing matches, so a 0 result must be checked before the
        // id is used.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
