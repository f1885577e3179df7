/*
 * Dialog button handler that sets both tilt calibration offsets to zero, so getTiltAngle measures
 * from the raw sensor zero. It then dismisses the dialog and shows a short centred toast.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

final class CalibrationResetListener implements DialogInterface.OnClickListener {
    final ControlsActivity activity;

    CalibrationResetListener(ControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameSettings.tiltCalibrationA = 0.0F;
        GameSettings.tiltCalibrationB = 0.0F;
        dialog.dismiss();
        Toast toast = Toast.makeText(this.activity.getApplicationContext(), "Calibration settings reset", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
