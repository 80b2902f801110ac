/*
 * Closes ManageFiles with RESULT_OK and an "action" extra of "send", so the activity that started
 * it gets the request to send the chosen files.
 */
package ru.pelberia.wififilesender;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SendResultClickListener implements View.OnClickListener {
    final ManageFiles files;

    SendResultClickListener(ManageFiles files) {
        this.files = files;
    }

    // Send button clicked
    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        result.putExtra("action", "send");
        files.setResult(Activity.RESULT_OK, result);
        files.finish();
    }
}
