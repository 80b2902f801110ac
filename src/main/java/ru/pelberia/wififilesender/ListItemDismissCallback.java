/*
 * Removes a swiped-away entry from the ManageFiles list by its position.
 */
package ru.pelberia.wififilesender;

import de.timroes.android.listview.EnhancedListView;

class ListItemDismissCallback implements EnhancedListView.OnDismissCallback {
    final ManageFiles files;

    ListItemDismissCallback(ManageFiles files) {
        this.files = files;
    }

    // Removes the swiped item; no undo is offered
    @Override
    public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int itemPosition) {
        files.removeItem(itemPosition);

        // Returning null means no undo is offered for the removal.
        return null;
    }
}
