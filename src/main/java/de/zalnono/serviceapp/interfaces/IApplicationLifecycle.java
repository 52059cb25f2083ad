/*
 * Contract with a single onCreate method that receives a Context.
 */
package de.zalnono.serviceapp.interfaces;

import android.content.Context;

public interface IApplicationLifecycle {
    void onCreate(Context context);
}
