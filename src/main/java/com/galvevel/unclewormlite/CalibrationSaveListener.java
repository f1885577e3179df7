/*
 * Dialog button handler that stores the activity's current tiltY and tiltZ as offsets A and B,
 * which getTiltAngle treats as the neutral pose. It then dismisses the dialog and shows a short
 * centred toast.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

final class CalibrationSaveListener implements DialogInterface.OnClickListener {
    final ControlsActivity activity;

    CalibrationSaveListener(ControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameSettings.tiltCalibrationA = this.activity.tiltY;
        GameSettings.tiltCalibrationB = this.activity.tiltZ;
        dialog.dismiss();
        Toast toast = Toast.makeText(this.activity.getApplicationContext(), "Calibration settings saved", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
