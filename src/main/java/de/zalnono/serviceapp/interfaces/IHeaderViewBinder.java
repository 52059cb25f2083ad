/*
 * Header view contract: refresh with update, react to clicks, receive activity results.
 */
package de.zalnono.serviceapp.interfaces;

import android.app.Activity;
import android.content.Intent;

public interface IHeaderViewBinder {
    void update();

    void onClick(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
