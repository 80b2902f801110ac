/*
 * Removes the list entry at the position fixed when this menu listener was created, not one looked
 * up at click time.
 */
package ru.pelberia.wififilesender;

import android.view.MenuItem;

class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final ManageFiles files;
    private final int index;

    MenuItemClickListener(ManageFiles files, int index) {
        this.files = files;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        files.removeItem(index);
        // True marks the click as handled.
        return true;
    }
}
