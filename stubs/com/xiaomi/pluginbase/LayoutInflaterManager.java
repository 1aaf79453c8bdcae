// Stands in for the host app's plug-in base: inflaters for plug-in contexts.
package com.xiaomi.pluginbase;

import android.content.Context;
import android.view.LayoutInflater;

public class LayoutInflaterManager {
    private static final LayoutInflaterManager INSTANCE = new LayoutInflaterManager();

    public static LayoutInflaterManager getInstance() {
        return INSTANCE;
    }

    /**
     * An inflater whose views get the given context (and so its resources and theme), not the
     * context the system inflater was made for.
     */
    public LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context).cloneInContext(context);
    }
}
