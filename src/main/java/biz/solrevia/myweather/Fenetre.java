/*
 * Shows a four-item action list for one stored city, whose row id arrives through the fragment
 * arguments under "cle". Picking an item makes that city the top one, opens the City dialog for
 * it, deletes it, or shares its weather as plain text. Each database action opens a Query, does
 * its work and closes it. It then asks MainActivity to reload the affected view before cancelling
 * the dialog.
 */
package biz.solrevia.myweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

public class Fenetre extends DialogFragment
{
	  /**
	   * The id is kept in the arguments Bundle rather than in a field, so it is still there when
	   * the system recreates the fragment; every branch reads it back with
	   * getArguments().getInt("cle").
	   */
	  public static Fenetre newInstance(int cle) 
	  {
		  Fenetre myFragment = new Fenetre();
		  Bundle args = new Bundle();
		  args.putInt("cle", cle);
		  myFragment.setArguments(args);
		   
		  return myFragment;
	  }
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) 
	  {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final Resources re= this.getResources();
		// The array order fixes the index passed to onClick: 0 is option2, 1 is option3, 2 is
		// option4 and 3 is share.
		final String [] options= new String[]{re.getString(R.string.option2),re.getString(R.string.option3),re.getString(R.string.option4),re.getString(R.string.share)};
		builder.setTitle(R.string.todo)
			.setItems(options, new DialogInterface.OnClickListener() 
			{
			               @Override
			               public void onClick(DialogInterface dialog, int action) 
			               {
			                   // The 'action' argument contains the index position
			                   // of the selected item
			            	   if(action==0)
			                   {
			                	   Query req = new Query(getActivity());
			                	   req.open();
			                	   // The current top city (position 1) is demoted to 0 first, so
			                	   // after the chosen city is set to 1 only that row holds the top
			                	   // slot, as far as these steps go.
			                	   Ville v4 =req.getTop(1);
			                	   if(v4!=null)
			                	   {
			                	   	   v4.setPosition(0);
			                	   	   req.updateVille(v4, v4.getId());
			                	   }                                                   
	                        	   // The chosen row is read only after the demotion has been
	                        	   // saved. If it is the same city as the old top, v3 therefore
	                        	   // carries position 0 and is set back to 1, instead of stale
	                        	   // data overwriting the update.
	                        	   Ville v3 = req.getVille(getArguments().getInt("cle")); 
	                        	   v3.setPosition(1);
	                        	   req.updateVille(v3, getArguments().getInt("cle")); 
	                        	   // The Query is closed before refreshTop, which opens its own
	                        	   // Query on the same database.
	                        	   req.close();                                                
	                        	   ((MainActivity) getActivity()).refreshTop();
	                        	   String mes= re.getString(R.string.update);
	                        	   Toast.makeText(getActivity(), mes, Toast.LENGTH_LONG).show();
	                        	   
	                        	   Intent intent = new Intent(getActivity(),WidgetService.class);
	                        	   getActivity().startService(intent);
								   
	                        	   Fenetre.this.getDialog().cancel();
			                   }
			                   else if(action==1)
			                   {
									DialogFragment cityDialog = City.newInstance(getArguments().getInt("cle"));
									cityDialog.show(getActivity().getSupportFragmentManager(), "dialog3");
									Fenetre.this.getDialog().cancel();
			                   }
			                   else if(action==2)
		                       {
		                    	   Query req = new Query(getActivity());
		                    	   req.open();
		                    	   // Deleting the row and then calling refreshdata rebuilds the
		                    	   // whole list from the database; the top panel is not redrawn in
		                    	   // this branch.
		                    	   req.removeVille(getArguments().getInt("cle"));
		                    	   req.close();

		                    	   ((MainActivity) getActivity()).refreshdata();
		                    	   String mes= re.getString(R.string.delete);
		                    	   Toast.makeText(getActivity(), mes, Toast.LENGTH_LONG).show();

		                    	   Fenetre.this.getDialog().cancel();
		                       }
			                   
			                   else if(action==3)
			                   {
			                	   Query req = new Query(getActivity());
			                	   req.open();
			                	   Ville v = req.getVille(getArguments().getInt("cle"));
			                	   req.close();
			                	   // The message is built from the stored, already formatted
			                	   // strings, for example "Wind : 3.6 m/s", so no value is
			                	   // converted again here.
			                	   String text ="Hi, la temperature prevue sur "+v.getName()+" est de "+v.getTemp()+", le temp sera le suivant "+v.getDescription()+". Les autres donnees sont : "+v.getWind()+", "+v.getPression()+", "+v.getHumidity()+", "+v.getVariation()+". Merci";
									Intent shareintent = new Intent();
									shareintent.setAction(Intent.ACTION_SEND);
									shareintent.putExtra(Intent.EXTRA_TEXT,text);
									shareintent.setType("text/plain");
									// ACTION_SEND with type text/plain lets any installed app that
									// accepts shared text handle the message.
									startActivity(shareintent);
			                	   Fenetre.this.getDialog().cancel();
			                   }
			               }
			});
		return builder.create();			
	}
}
