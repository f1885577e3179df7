/*
 * World picker that fills a grid from LevelThumbnailAdapter and sends item taps to
 * WorldSelectItemClickListener. It builds the dialogs with ids 8 and 6 and passes any other id to
 * the base class.
 */
package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListAdapter;

public class WorldSelectActivity extends SelectActivity {

	int selectedIndex = 0;

	@Override
	protected final int getLayoutId() {
		return R.layout.select_world;
	}

	@Override
	protected final ListAdapter createAdapter(int width) {
		return new LevelThumbnailAdapter(this, width);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setOnItemClickListener(new WorldSelectItemClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;

		switch (id) {
			// Dialog 8 notes that the maximum score needs a start from the first world; OK goes to
			// WorldUnlockDialogListener and Cancel to WorldSelectDialogCancelListener.
			case 8:

				StringBuilder messageBuilder = new StringBuilder();

				messageBuilder.append("Note: To achieve the maximum score of ");
				messageBuilder.append(24);
				messageBuilder.append(" worlds you must start from the first world.");

				builder.setTitle("New game")
				.setIcon(R.drawable.icon_launcher)
				.setMessage(messageBuilder)
				.setPositiveButton("OK", new WorldUnlockDialogListener(this))
				.setNegativeButton("Cancel", new WorldSelectDialogCancelListener(this));

				dialog = builder.create();

				break;

			// Dialog 6 refuses a world the player has not passed and has a single neutral OK
			// button.
			case 6:

				builder.setTitle("New game")
				.setIcon(R.drawable.icon_launcher)
				.setMessage("You cannot start from this world as you have not passed it yet.")
				.setNeutralButton("OK", new WorldSelectDialogDismissListener(this));

				dialog = builder.create();

				break;

			// Ids not handled here return whatever the base class builds.
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
}
