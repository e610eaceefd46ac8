/*
 * Lets the user write a new FAQ question and send it to a web service. It shows a captcha image
 * taken from the fragment arguments. The user types a title, an e-mail, the question and the
 * captcha, and picks a public-service branch and a category on a separate list screen. Typed
 * values are kept in a form object held by the activity, so they survive the trip to that list and
 * back, while the filter object holds the view references. A background task does the POST and
 * picks the result dialog from the HTTP status and the first character of the reply.
 */
package com.bravilor.fragment.faq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilor.ISelectableList;
import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.constants.AppConstants;
import com.bravilor.filter.FAQNouvelleQuestionFilter;
import com.bravilor.form.FAQNouvelleQuestionForm;
import com.bravilor.fragment.ListeCriteresFragment;
import com.bravilor.utils.AppUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class FAQNouvelleQuestionFragment extends Fragment implements ISelectableList {

	/**
	 * Kept so the background task and the listeners can reach the shared form, the session cookie
	 * and fragment navigation.
	 */
	MainActivity activity;

	private FAQNouvelleQuestionFilter filter;
	/**
	 * Owned by the activity rather than this fragment, so text copied into it outlives this view
	 * when a list fragment replaces it.
	 */
	private FAQNouvelleQuestionForm form;

	private Bitmap bitmap;

	private ProgressBar progressBar;

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them; all inputs
	 * come through the arguments bundle.
	 */
	public FAQNouvelleQuestionFragment() {
	}

	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_new_faq_question, container,
				false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("FAQ - Nouvelle question");
		activity = (MainActivity) this.getActivity();
		filter=new FAQNouvelleQuestionFilter();
		form = activity.getNouvelleQuestionFAQForm();

		// Precondition: the arguments must carry the captcha image bytes under this key, or
		// decoding fails here.
		byte[] byteArray = getArguments().getByteArray("bytescapcha");
		bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		// Find fields
		filter.button = (Button) rootView.findViewById(R.id.buttonEnvoi);
		// Disabled at first because empty fields fail every check; the watcher below turns it on.
		filter.button.setEnabled(false);

		filter.capcha = (EditText) rootView.findViewById(R.id.capchaField);

		filter.description = (EditText) rootView
				.findViewById(R.id.questionField);

		filter.layoutCategorie = (LinearLayout) rootView
				.findViewById(R.id.layoutCategorie);

		filter.layoutFonctionPublique = (LinearLayout) rootView
				.findViewById(R.id.layoutFonctionPublique);

		filter.mail = (EditText) rootView.findViewById(R.id.mailField);

		filter.titre = (EditText) rootView.findViewById(R.id.titreField);

		filter.viewCategorie = (TextView) rootView
				.findViewById(R.id.valeurCategorie);

		filter.viewFonctionPublique = (TextView) rootView
				.findViewById(R.id.valeurFonctionPublique);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		// Get image view and set image
		ImageView image = (ImageView) rootView.findViewById(R.id.imageView1);
		image.setImageBitmap(bitmap);


		// One watcher is shared by all four text fields, so an edit in any of them re-checks all
		// four and the button is on only when every check passes.
		TextWatcher textWatcher = new TextWatcher() {

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter.button.setEnabled(validateDesc(filter.description.getText().toString())
						&& validateMail(filter.mail.getText().toString()) 
						&& validateCapcha(filter.capcha.getText().toString())
						&& validateTitle(filter.titre.getText().toString()));
				
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override public void afterTextChanged(Editable s) {
				
			}};

		filter.titre.addTextChangedListener(textWatcher);
		filter.mail.addTextChangedListener(textWatcher);
		filter.capcha.addTextChangedListener(textWatcher);
		filter.description.addTextChangedListener(textWatcher);

		// The watchers are attached first, so if reset writes text into the fields, the button
		// state is checked again for that text.
		filter.reset(form, activity);
		
		// Set listeners
		filter.layoutFonctionPublique.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Position 0 opens the public-service list and position 1 the category list; the
				// same index selects the tab in RECHERCHE_FAQ_TAB.
				selectView(0);
			}
		});

		filter.layoutCategorie.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				selectView(1);
			}
		});

		filter.button.setOnClickListener(new Button.OnClickListener() {

			@Override public void onClick(View view) {
				// Without a network the form is not sent, and nothing typed is lost.
				if (activity.isNetworkAvailable()) {
					form.setCapcha(filter.capcha.getText().toString());
					form.setCategorie(filter.viewCategorie.getText().toString());
					form.setDescription(filter.description.getText().toString());
					form.setFonctionPublique(filter.viewFonctionPublique.getText().toString());
					form.setMail(filter.mail.getText().toString());
					form.setTitre(filter.titre.getText().toString());
					// Every field is copied into the form just before sending, so the task reads
					// the current screen values rather than older saved ones.
					new SendNewQuestionTask().execute(form);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			}
		});


		return rootView;
	}


	/**
	 * Saves the four typed fields into the activity's form before this fragment is replaced. The
	 * two chosen values are not copied here because they come back through the form after the list
	 * screen.
	 */
	@Override public void selectView(int position) {
		form.setMail(filter.mail.getText().toString());
		form.setTitre(filter.titre.getText().toString());
		form.setDescription(filter.description.getText().toString());
		form.setCapcha(filter.capcha.getText().toString());

		activity.setNouvelleQuestionFAQForm(form);
		Fragment fragment = new ListeCriteresFragment();
		Bundle bundle = new Bundle();
		// The list fragment reads this key and the position to know which choices to show.
		bundle.putString("liste", "nouvellequestion");
		bundle.putInt("position",position);
		fragment.setArguments(bundle);
        activity.pushFragments(AppConstants.RECHERCHE_FAQ_TAB[position], fragment, true);
	}




	public void reset() {
		form.reset();
		filter.reset(form, activity);
	}
	
	/**
	 * Needs at least 5 characters; for example, "Prime" passes and "Paie" fails.
	 */
	private boolean validateTitle(String string) {
		return (string.length()>=5);
	}

	/**
	 * The captcha must be exactly 6 characters, so 5 or 7 both keep the button off.
	 */
	static boolean validateCapcha(String string) {
		return (string.length()==6);
	}

	static boolean validateDesc(String string) {
		return (string.length()>=10);
	}

	static boolean validateMail(String string) {
		Pattern pattern = Pattern
				.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
		return pattern.matcher(string).matches();
	}

	/**
	 * Envoie la nouvelle question au serveur en tâche de fond.
	 */
	private class SendNewQuestionTask extends
	AsyncTask<FAQNouvelleQuestionForm, Void, Integer> {
		/**
		 * The status code is kept in this field, and onPostExecute reads it instead of the task
		 * result.
		 */
		Integer response = null;
		String s="";
		@Override protected void onPreExecute() {
			progressBar.setActivated(true);
			progressBar.setVisibility(View.VISIBLE);
			// Hiding the button stops a second send while this request is running.
			filter.button.setVisibility(View.GONE);
		}


		@Override protected Integer doInBackground(FAQNouvelleQuestionForm... params) {
			String titreTask="x";
			String contentTask="x";
			String mailTask="x";
			String capchaTask=params[0].getCapcha();
			StringBuffer chaine = new StringBuffer();

			try {
				// Each free-text value is URL-encoded so characters such as & or = cannot break
				// the form-encoded body.
				contentTask=URLEncoder.encode(params[0].getDescription(), "UTF-8");
				mailTask=URLEncoder.encode(params[0].getMail(),"UTF-8");
				titreTask=URLEncoder.encode(params[0].getTitre(),"UTF-8");
				capchaTask=URLEncoder.encode(params[0].getCapcha(),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}


			// Finds where the chosen category text sits in the category list and sends the number
			// stored at that same index.
			chaine.append("qualid="	+ AppConstants.CATEGORIES_NUMBERS[AppUtilities.getIndexOfString(AppConstants.LISTE_CATEGORIES_FAQ, params[0].getCategorie())] + "&sugFonction="); 

			// The branch is sent as a code only when it equals one of the first three list
			// entries; any other text adds no code.
			if (params[0].getFonctionPublique().equals(AppConstants.LISTE_FONCTIONS_PUBLIQUES_NOUVELLE_QUESTION[0])) 
				chaine.append("TERR&");
			
			if (params[0].getFonctionPublique().equals(AppConstants.LISTE_FONCTIONS_PUBLIQUES_NOUVELLE_QUESTION[1])) 
				chaine.append("HOSP&");
			
			if (params[0].getFonctionPublique().equals(AppConstants.LISTE_FONCTIONS_PUBLIQUES_NOUVELLE_QUESTION[2])) 
				chaine.append("ETAT&");

			chaine.append("capcha=" + capchaTask + "&title=" + titreTask + "&content="+ contentTask + "&email=" + mailTask + "&type=GI_QUESTION");

			try {
				// Content-Length is taken from the UTF-8 byte count of the body, not its character
				// count.
				byte[] outputInBytes = chaine.toString().getBytes("UTF-8");

				URL url = new URL("https://www.jobs-portal.example/esp_candidats/grilleindiciaire/wsSendRemarks.asp");			

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();         
			    conn.setRequestMethod("POST");
			    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
			    conn.setRequestProperty("Cookie", activity.getSessionCookie());
			    conn.setRequestProperty("Accept", "text/html");
			    conn.setRequestProperty("Content-Length", "" + Integer.toString(outputInBytes.length));
			    conn.setDoOutput(true);
			    
			    // The body must be written and closed before getResponseCode, which sends the
			    // request and waits for the reply.
			    OutputStream os = conn.getOutputStream();
			    os.write( outputInBytes );
			    os.close();
			    
			    response = conn.getResponseCode();
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			    InputStream is = conn.getInputStream();  
			    int c;  
			    // Reads the whole reply one byte at a time into memory; only its first character
			    // is checked later.
			    while ( (c = is.read()) != -1) {  
			      baos.write(c);  
			    }  
			    is.close();
			    conn.disconnect();
			    
			    byte[] retour = baos.toByteArray();  
			    s=new String(retour);  
			    
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override protected void onPostExecute(Integer result) {
			progressBar.setActivated(false);
			progressBar.setVisibility(View.GONE);
			filter.button.setVisibility(View.VISIBLE);
			// A missing status (the request threw) and any non-200 status both go to the last
			// branch.
			if (response != null && response == HttpURLConnection.HTTP_OK) {
				// With HTTP 200, a reply starting with '1' counts as accepted; any other first
				// character is treated as a rejected captcha.
				if (s.charAt(0)=='1') {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("Votre question a bien été envoyée. Elle sera prochainement traitée.");
					builder.setNegativeButton("OK", null);
			        AlertDialog dialog = builder.create();
			        // The window feature must be requested before show is called.
			        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			        wmlp.gravity = Gravity.CENTER; 
			        // With centred gravity these are offsets from the centre, not screen
			        // coordinates.
			        wmlp.x = 100;   //x position 
			        wmlp.y = 100;   //y position
			        dialog.show();
			        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// On success the user is sent back, the keyboard is hidden, and the
							// shared form is cleared so the next question starts empty.
							activity.onBackPressed();
							//hide keyboard
							View view = activity.getCurrentFocus();
							if (view != null) {
							    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
							}
							//reset form
							activity.getNouvelleQuestionFAQForm().reset();
						}
			        	
			        });
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("Votre question n'a pas pu être envoyée. Veuillez vérifier le code de confirmation.");
					builder.setNegativeButton("OK", null);
			        AlertDialog dialog = builder.create();
			        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			        wmlp.gravity = Gravity.CENTER; 
			        wmlp.x = 100;   //x position 
			        wmlp.y = 100;   //y position
			        dialog.show();
			        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							form.setCapcha("");
							// Clearing the field also turns the send button off through the
							// watcher, because an empty captcha fails the 6-character check, so
							// the user must type the new code.
							filter.capcha.setText("");
						}
			        	
			        });
				}
			}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("La connexion Internet a été perdue, veuillez réessayer ultérieurement (votre question est sauvegardée).");
					builder.setNegativeButton("OK", null);
			        AlertDialog dialog = builder.create();
			        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			        wmlp.gravity = Gravity.CENTER; 
			        wmlp.x = 100;   //x position 
			        wmlp.y = 100;   //y position
			        dialog.show();
			        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Goes back without resetting the form, so the activity still holds
							// the typed question as the message says.
							activity.onBackPressed();
						}
			        	
			        });
				}
		}
	}
}
