/*
 * Tints every icon of a menu in the theme's inverse primary text colour, which is resolved once
 * per call.
 */
package de.zalnono.serviceapp.tools;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints the icons of a toolbar menu in the toolbar's text colour, so they read on its background.
 */
public class ToolbarTintHelper {

    public static void styleToolbarMenu(Activity activity, Menu menu) {
        TypedValue value = new TypedValue();
        // The icons are left untouched when the theme does not define the attribute.
        if (!activity.getTheme().resolveAttribute(android.R.attr.textColorPrimaryInverse, value, true)) {
            return;
        }
        // A non-zero resourceId means the attribute points to a colour resource; otherwise data
        // holds the colour value itself.
        int color = value.resourceId != 0 ? activity.getResources().getColor(value.resourceId) : value.data;
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own state, so the tint does not also colour other
                // uses of the same drawable.
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, color);
                menu.getItem(i).setIcon(icon);
            }
        }
    }
}
