/*
 * Builds an AlertDialog with one EditText that adds a city or renames one, chosen by the int that
 * newInstance stores in the fragment's arguments. For a rename, the field starts with the stored
 * name. On OK the trimmed text is written through its own short-lived Query, then MainActivity's
 * refreshdata and refreshTop redraw the list and header.
 */
package biz.solrevia.myweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * Asks for a city name: with cle 0 it adds a new city, otherwise it renames the city whose id is cle.
 */
public class City extends DialogFragment
{
	/**
	 * Keeping cle in the arguments bundle rather than a field lets it survive the fragment being
	 * recreated, for example on rotation.
	 */
	public static City newInstance(int cle)
	{
		City myFragment = new City();
		Bundle args = new Bundle();
		args.putInt("cle", cle);
		myFragment.setArguments(args);

		return myFragment;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final int cle = getArguments().getInt("cle");
		final EditText input = new EditText(getActivity());
		if (cle != 0)
		{
			Query req = new Query(getActivity());
			req.open();
			input.setText(req.getVille(cle).getName());
			req.close();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.name)
			.setView(input)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String name = input.getText().toString().trim();
					// A blank name, such as "  " once trimmed, closes the dialog with no write and
					// no refresh.
					if (name.isEmpty())
					{
						return;
					}
					Query req = new Query(getActivity());
					req.open();
					if (cle == 0)
					{
						// Every column but position is NOT NULL.
						Ville v = new Ville();
						v.setDate("");
						v.setTemp("");
						v.setDescription("");
						v.setVariation("");
						v.setWind("");
						v.setPression("");
						v.setHumidity("");
						v.setNuagebg("");
						v.setNuagesb("");
						// Position keeps the int default 0, so a new city never becomes the top,
						// which is position 1.
						v.setName(name);
						req.insertVille(v);
					}
					else
					{
						Ville v = req.getVille(cle);
						v.setName(name);
						req.updateVille(v, cle);
					}
					req.close();
					((MainActivity) getActivity()).refreshdata();
					((MainActivity) getActivity()).refreshTop();
				}
			});
		return builder.create();
	}
}
