/*
 * Shows one job offer from the fragment arguments as an HTML page in a WebView and wires three
 * buttons to act on it. onCreateView reads the offer, builds the page with each plain field
 * escaped through encode, then attaches the click listeners. The apply button checks login, saved
 * documents and network, in that order, before pushing ListCVLMFragment, and the web-version
 * button pushes a WebFragment on the offer's link. The share button opens a dialog whose two
 * choices are inner listener classes that read the same offre field and launch an email chooser.
 * The host must be MainActivity, whose account state and navigation every button path uses.
 */
package com.bravilor.fragment.offres;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.filter.OffreFilter;
import com.bravilor.fragment.web.WebFragment;
import com.bravilor.objects.Offre;
import com.bravilor.utils.AppUtilities;
import com.bravilor.utils.StringUtilities;

import java.util.Locale;

public class OffreFragment extends Fragment {
	
	WebView webViewOffre;
	private Offre offre;
	/**
	 * Holds the three button references; a new instance is created on each onCreateView, so the
	 * buttons are always those of the current view.
	 */
	private OffreFilter filter;
	/**
	 * Cached cast of the host, kept so the click listeners can reach account state and navigation
	 * after onCreateView returns.
	 */
	MainActivity activity;
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		
		  	// Inflated with attachToRoot false because the fragment framework attaches the
		  	// returned view itself.
		  	View rootView = inflater.inflate(R.layout.fragment_offre, container, false);
		  	
			((MainActivity) getActivity()).getSupportActionBar().setTitle("Offre");
			
		  	// The caller must put a Serializable Offre under the key "offre"; without arguments
		  	// getArguments() returns null and this line throws.
		  	offre = (Offre) getArguments().getSerializable("offre");
		  	filter = new OffreFilter();
		  	
		  	activity = (MainActivity)getActivity();
		  	
		  	webViewOffre = (WebView) rootView.findViewById(R.id.webViewOffre);
		  	filter.buttonPostuler = (Button)rootView.findViewById(R.id.buttonPostuler);
		  	filter.buttonTransmettre = (Button)rootView.findViewById(R.id.buttonTransmettre);
		  	filter.buttonVersionWeb = (Button)rootView.findViewById(R.id.buttonVersionWeb);
		  	
		  	// Police plus grande sur les grands écrans
		  	int size = 3;
		  	
		  	// The mask keeps only the size bits of screenLayout, so these tests compare a size
		  	// class, not the whole layout value.
		  	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE) {
		  		size = 5;
			}
		  	
		  	// Large and extra-large screens both get 5, and any other size keeps 3; the detail
		  	// block below uses size-1, so 4 or 2.
		  	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		  		size = 5;
			}
		  	
		  	String filiere = null;
		  	
		  	// On regarde s'il existe une filière 2
			if (offre.getFiliere2() != null && offre.getFiliere2().length() != 0 && !offre.getFiliere().equalsIgnoreCase(offre.getFiliere2()))
			{
				// For example "Technique" and "Sociale" give "Technique, Sociale", while
				// "Technique" and "technique" fall to the else branch and show only "Technique".
				filiere = offre.getFiliere() + ", "+offre.getFiliere2();
			}
			else
				filiere = offre.getFiliere();
		  	
		  	// The title is upper-cased with the French locale and the locality capitalized in
		  	// blue, each field goes through encode, and the description is inserted as markup
		  	// without escaping so its own HTML formatting renders.
		  	String html = "<html><head><style>hr { display: block; height: 1px; border: 0; border-top:"+
		  			"1px solid #ccc; margin: 1em 0; padding: 0;}</style></head><body>" +
				  "<FONT face='Helvetica Neue' size=" + size +"><b>" +
		  			encode(offre.getTitle().toUpperCase(Locale.FRENCH)) + "</b><b><span style='color:#1f4db5;'><br/>" 
		  			+ encode(StringUtilities.capitalizeFirst(offre.getLocality())) + "</span></b></font><br/><hr/>" +
	  		"<FONT face='Helvetica Neue' size=" + (size-1) +"><b>Type de contrat :</b> " + encode(offre.getContractType()) + 
	  		   "<br/><b>Date de publication :</b> " +  encode(AppUtilities.setDateForm(offre.getPubDate())) +
	  		   "<br/><b>Salaire :</b> " + encode(offre.getSalary())+
	  			"<br/><b>Filière :</b> " + encode(filiere) +
	  			"<br/><b>Catégorie :</b> " + encode(offre.getCategorie()) +
	  			"<br/><b>Statut :</b> " + encode(offre.getStatut()) +
	  			"<br/><b>Collectivité :</b> " + encode(offre.getFnOrg()) +
	  			"<br/><b>Région :</b> " + encode(offre.getState()) +
	  			"<br/><hr/> " + StringUtilities.correctDescription(offre.getDescription()) + " </font></body></html>";  	

		   // Loaded with no base URL, so a '#' of the style stays in the page, and decoded as UTF-8
		   // for the accented labels.
		   webViewOffre.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		   
		   // Applying needs a logged-in user with at least one CV and one cover letter, and only
		   // then is the network checked; each failed check shows its own dialog instead of
		   // navigating.
		   filter.buttonPostuler.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Vérifie si l'utilisateur est connecté
					if (activity.isConnected())
					{
						// Both lists from the account data must be non-empty; one CV with no
						// letter still reaches the "Contenu manquant" dialog.
						if (activity.getAccountData().getCvs().size() > 0 && activity.getAccountData().getLms().size() > 0)
						{
							if (activity.isNetworkAvailable())
							{
								Fragment fragment = new ListCVLMFragment();						
								Bundle args = new Bundle();
								// Only the offer id is passed on, so the next fragment works from
								// that id rather than the Offre object.
								args.putString("idOffre", offre.getIdOffre());
								fragment.setArguments(args);
								
								activity.pushFragments("CV/Lettre de motivation", fragment, true);
							}
							else
							{
								AlertDialog.Builder alert = new AlertDialog.Builder(activity);

								alert.setTitle("Erreur");
								alert.setMessage("Une connexion Internet est nécessaire pour accéder à vos CV/lettres de motivation et postuler en ligne.");
								
								alert.setIcon(android.R.drawable.ic_dialog_alert);

								alert.show();

							}
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(activity);

							alert.setTitle("Contenu manquant");
							alert.setMessage("Afin de postuler à une offre, vous devez disposer d'au moins un CV et une lettre de motivation. Connectez-vous sur JobSite afin d'enregistrer ces documents sur votre espace perso.");

							alert.setNegativeButton("OK",null);
							alert.setIcon(android.R.drawable.ic_dialog_alert);

							alert.show();
						}
					}
					else
					{
						// A user who is not connected has the in-memory login and password reset
						// to empty as well as the stored ones below, so no stale credentials
						// remain.
						activity.setLogin("");
						activity.setPwd("");
						
						// Efface les identifiants enregistrés dans les préférences
						SharedPreferences preferences = activity.getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE);        	       

						SharedPreferences.Editor editor = preferences.edit();
						
						editor.putString("login", "");
						editor.putString("pwd", "");
						// commit writes synchronously, so the preferences are already cleared when
						// the dialog appears.
						editor.commit();
						
						activity.setConnected(false);
						
						// Rebuilds the options menu so it reflects the logged-out state just set.
						activity.invalidateOptionsMenu();
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("Information"); 
						
						builder.setMessage("Vous devez avoir un compte et au moins un CV et une lettre de motivation à disposition pour postuler depuis l'application. Pour vous connecter, allez dans le menu Mon Compte depuis le volet de gauche de l'application.");
						builder.setNegativeButton("Retour", null);
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			});

		   filter.buttonTransmettre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AlertDialog.Builder alert = new AlertDialog.Builder(activity);					
					
				    alert.setTitle("Transmettre");
				    alert.setMessage("Vous souhaitez recommander à un ami...");
					
				  	// The positive button shares this offer and the neutral one shares the site;
				  	// there is no negative button, so the dialog closes only by tapping outside
				  	// it, back, or either choice.
				  	alert.setPositiveButton("Cette offre", new ShareOffreListener());
				  	alert.setNeutralButton("JobSite.example", new ShareSiteListener());				  	

				  	alert.show();					
				}
		   });

		   filter.buttonVersionWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebFragment webFragment = new WebFragment();
				
				Bundle webBundle = new Bundle();
				// The WebFragment receives the offer's link and a fixed title under the keys "url"
				// and "title".
				webBundle.putString("url", offre.getLink());
				webBundle.putString("title", "Offre - Version Web");
				
				webFragment.setArguments(webBundle);
				
				activity.pushFragments("Offre - Version Web", webFragment, true);				
			}
		});
		   
		return rootView;
	}
	
	/**
	 * String.valueOf turns a null field into the text "null", which htmlEncode then leaves as is;
	 * htmlEncode escapes characters such as <, >, & and quotes so a field value cannot add tags to
	 * the page.
	 */
	private static String encode(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Inner (non-static) class so it can read the fragment's offre and call its startActivity.
	 */
	private class ShareOffreListener implements DialogInterface.OnClickListener {
	    public void onClick(DialogInterface dialog, int whichButton) {
	        
	    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    	emailIntent.setType("text/html");
	    	// No recipient is preset, so the user chooses the address in the mail app.
	    	emailIntent.putExtra(Intent.EXTRA_EMAIL, (String[]) null);
	            // The subject is plain text, so the title is used unescaped here, unlike in the
	            // HTML body.
	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Recommandation d'offre d'emploi : " + offre.getTitle());

			// Html.fromHtml turns the markup into styled text, so the extra carries a Spanned
			// rather than the raw HTML string; offer fields inside it go through encode.
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html style='font-style:normal;font-family:arial,serif;font-size:12;'><div style='border: #B20000 1px solid; margin:2px; padding:10px; border-radius:5px;'>Bonjour,<br/><br/>" +
					"Voici une offre d'emploi qui pourrait t'intéresser sur le site <a href='http://www.JobSite.example'>http://www.JobSite.example</a>.<br/><br/>" +
					"C'est un poste de " + encode(offre.getTitle()) + " (Ville de " + encode(offre.getLocality()) + ").<br/><br/>" +
					"Détail de l'offre :<br/><br/>" + "<a href='" + encode(offre.getLink()) + "'>" + encode(offre.getLink()) + "</a><br/><br/>" +
					"Voici d'ailleurs d'autres offres de la même filière pour en informer le réseau ici :<br/><br/>" +
					"<a href='http://www.jobsite.example/esp_candidats/offres_emploi/consultation_recherche_emploi.asp?secId=" + Offre.indexOfFiliere(offre) + "'>" +
					"http://www.jobsite.example/esp_candidats/offres_emploi/consultation_recherche_emploi.asp?secId=" + Offre.indexOfFiliere(offre) + "</a><br/><br/>" +
					"Pour recevoir les offres non publiées, on peut déposer gratuitement son CV et définir ses alertes en allant à cette adresse : <a href='http://www.jobsite.example/depot-gratuit-de-cv-territorial-confidentiel.htm'>http://www.jobsite.example/depot-gratuit-de-cv-territorial-confidentiel.htm</a>.<br/><br/>Cordialement.</div><br/>" +
					"<div style='border: #B20000 1px solid; margin:2px; padding:10px; border-radius:5px;'>Cordialement<br/>L'équipe JobSite.example<br/><br/>" +
					"Tél : 01.00.00.00.00&nbsp;&nbsp;&nbsp;Fax : 01.00.00.00.01<br/>" +
					"<a href='mailto:contact@jobsite.example'>contact@jobsite.example</a><br/>" +
					"<b>JOBSITE</b> 1 rue Exemple, 00000 Ville<br/>Site de recrutement des collectivités territoriales.</div>" +
					"<a href='http://www.jobsite.example'><img src='http://www.jobsite.example/newwebsite/image001.gif'/></a><br/>" +
					"<a href='http://www.jobsite.example'>www.JobSite.example</a> : Offres, Cabinet de recrutement, Conseils carrière." +
					"<br/>" +
					"<a href='http://www.facebook.com/jobsite.example'><img src='http://www.jobsite.example/newwebsite/facebook.png'/></a>" +
					"<a href='http://twitter.com/JobSiteExample'><img src='http://www.jobsite.example/images/top/logo_twitter.jpg'/></a>" +
					"<a href='http://www.linkedin.com/in/jobsite-example'><img src='http://www.jobsite.example/images/top/logo_linkedin.jpg'/></a>" +
					"<a href='http://esp_divers/fil-rss-emploi.asp'><img src='http://www.jobsite.example/images/top/rss.png' width='20px' height='20px'/></a>" +
					"<br/><font color='green'><i>Afin de contribuer au respect de l'environnement, merci d'imprimer cet e-mail uniquement en cas de nécessité.</i><br/>" +
					"<a href='mailto:contact@jobsite.example'><font color='green'><i>Pour ne plus recevoir d'informations territoriales, stop</i></font></a></font></html>"));
			
			// createChooser always shows an app picker titled "Send mail", even when one app is
			// the default for ACTION_SEND; the dialog is dismissed once the chooser starts.
			startActivity(Intent.createChooser(emailIntent, "Send mail"));
	        dialog.dismiss();
	        
	    }
	}
	
	/**
	 * Builds the same kind of email as ShareOffreListener but with fixed text, so it reads no
	 * offer data and needs no escaping.
	 */
	private class ShareSiteListener implements DialogInterface.OnClickListener 
	{
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    	emailIntent.setType("text/html");
	    	emailIntent.putExtra(Intent.EXTRA_EMAIL, (String[]) null);
	            // The subject and body are constant, so every recommendation sent from here has
	            // the same content.
	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Un ami vous recommande le site JobSite.example !");
	            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html style='font-style:normal;font-family:arial,serif;font-size:12;'><div style='border: #B20000 1px solid; margin:2px; padding:10px; border-radius:5px;'>Bonjour,<br/><br/>" +
	    			"J'ai découvert un site pour l'emploi territorial dans les collectivités :<br/><br/>" +
	    			"<a href='http://www.jobsite.example'>http://www.JobSite.example</a><br/><br/>" +
	    			"Il est spécialisé dans les offres d'emploi de la fonction publique territoriale et il me semble très intéressant.<br/>" +
	    			"Il y a des centaines d'offres d'emploi dans toutes les filières et toutes les régions.<br/>" +
	    			"On peut y déposer gratuitement son CV et ses préférences de mobilité.<br/><br/>" +
	    			"Cordialement.</div><br/>" +
	    			"<div style='border: #B20000 1px solid; margin:2px; padding:10px; border-radius:5px;'>Cordialement<br/>L'équipe JobSite.example<br/><br/>" +
					"Tél : 01.00.00.00.00&nbsp;&nbsp;&nbsp;Fax : 01.00.00.00.01<br/>" +
					"<a href='mailto:contact@jobsite.example'>contact@jobsite.example</a><br/>" +
					"<b>JOBSITE</b> 1 rue Exemple, 00000 Ville<br/>Site de recrutement des collectivités territoriales.</div>" +
					"<a href='http://www.jobsite.example'><img src='http://www.jobsite.example/newwebsite/image001.gif'/></a><br/>" +
					"<a href='http://www.jobsite.example'>www.JobSite.example</a> : Offres, Cabinet de recrutement, Conseils carrière." +
					"<br/>" +
					"<a href='http://www.facebook.com/jobsite.example'><img src='http://www.jobsite.example/newwebsite/facebook.png'/></a>" +
					"<a href='http://twitter.com/JobSiteExample'><img src='http://www.jobsite.example/images/top/logo_twitter.jpg'/></a>" +
					"<a href='http://www.linkedin.com/in/jobsite-example'><img src='http://www.jobsite.example/images/top/logo_linkedin.jpg'/></a>" +
					"<a href='http://esp_divers/fil-rss-emploi.asp'><img src='http://www.jobsite.example/images/top/rss.png' width='20px' height='20px'/></a>" +
					"<br/><font color='green'><i>Afin de contribuer au respect de l'environnement, merci d'imprimer cet e-mail uniquement en cas de nécessité.</i><br/>" +
					"<a href='mailto:contact@jobsite.example'><font color='green'><i>Pour ne plus recevoir d'informations territoriales, stop</i></font></a></font></html>"));
			
			
			// Same chooser and dismiss order as in ShareOffreListener.
			startActivity(Intent.createChooser(emailIntent, "Send mail"));
	        dialog.dismiss();
	    }
	}

}
