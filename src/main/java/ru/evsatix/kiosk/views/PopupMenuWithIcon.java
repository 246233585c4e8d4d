/*
 * Switches icons on by using reflection to reach the support PopupMenu's private mPopup helper and
 * calling setForceShowIcon on it. If the field is missing or inaccessible, the menu still works,
 * just without icons.
 */
package ru.evsatix.kiosk.views;

import android.content.Context;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import java.lang.reflect.Field;

import ru.evsatix.kiosk.utils.Log;

/** A PopupMenu that shows its items' icons. */
public class PopupMenuWithIcon extends PopupMenu {

    public PopupMenuWithIcon(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
        try {
            Field popup = PopupMenu.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ((MenuPopupHelper) popup.get(this)).setForceShowIcon(true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("PopupMenuWithIcon", "Icons stay hidden", e);
        }
    }
}
