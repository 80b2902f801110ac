/*
 * On confirmation of a clear dialog, empties the file and directory selections held statically by
 * MainActivity, then refreshes the ManageFiles list so it shows the emptied selection.
 */
package ru.pelberia.wififilesender;

import android.content.DialogInterface;

class ClearConfirmListener implements DialogInterface.OnClickListener {
    final ManageFiles files;

    ClearConfirmListener(ManageFiles files) {
        this.files = files;
    }

    // ok clicked
    @Override
    public void onClick(DialogInterface dialog, int beenClicked) {
        MainActivity.selectedFiles.clear();
        MainActivity.selectedDirs.clear();
        files.refreshList();
    }
}
