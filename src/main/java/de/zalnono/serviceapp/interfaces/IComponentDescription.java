/*
 * One entry: display name, icon resource ID, and action run with a Context.
 */
package de.zalnono.serviceapp.interfaces;

import android.content.Context;

public interface IComponentDescription {
    String name();

    void action(Context context);

    int iconResId();
}
