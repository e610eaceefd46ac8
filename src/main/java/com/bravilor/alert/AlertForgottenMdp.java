package com.bravilor.alert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bravilor.MainActivity;
import com.bravilor.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Builder for the forgotten-password dialog. It collects an e-mail, posts it in the background and
 * reports the outcome in a second dialog.
 */
public class AlertForgottenMdp extends AlertDialog.Builder {
	
	/** Barre de chargement */
	private ProgressBar progressBar;
	
	/** Activité principale */
	private MainActivity activity;
	
	/**
	 * Centered layout parameters with 100-pixel offsets, used when the progress bar is added to
	 * the activity content view.
	 */
	private WindowManager.LayoutParams wmlp;

	public AlertForgottenMdp(final MainActivity context) {
		super(context);
		this.activity = context;
		
		wmlp = context.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		wmlp.x = 100;
		wmlp.y = 100;

		setTitle("Mot de passe oublié");
		setMessage(R.string.texteMdpOublie);

		// Set an EditText view to get user input 
		final EditText mail = new EditText(context);
		mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		setView(mail);

		setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// onPostExecute hides this bar, so it must be created before the task starts.
				progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
				progressBar.setActivated(true);
				progressBar.setVisibility(View.VISIBLE);
				activity.addContentView(progressBar, wmlp);
				
				// Read on the UI thread before the task starts. An empty field is still sent, and
				// the outcome depends on the server's reply.
				String value = mail.getText().toString();

				new RecoverPasswordTask().execute(value);
			}
		});

		setNegativeButton("Retour", null);
	}
	
	/**Classe permettant la récupération de mail de mot de passe de l'utilisateur*/
	private class RecoverPasswordTask extends AsyncTask<String, Void, Void> {

		/**Contient l'adresse e-mail encodée pour la requête de récupération de mot de passe*/
		String mail;

		/**Contient tous les paramètres de la requète*/
		String html_params = "";

		/**Contient le code de la réponse faite à la requête de l'utilisateur*/
		Integer response = null;

		/**Permet de renseigner le statut de la requête. 0 correspond à ok (la requête s'est bien déroulé), 1 correspond à une adresse e-mail non reconnue
		 *2 correspond à une erreur de requète quelconque*/
		int state = 0;
		
		/**Tâche non UI. Effectue la requète à proprement parlé*/
		@Override
		protected Void doInBackground(String... params) {		
			// Any exception, including the one getInputStream throws on an error status, ends in
			// state 2.
			try {

				// On encode la valeur entrée
				mail = URLEncoder.encode(params[0], "UTF-8");

				// Sous format POST
				html_params = "logon=true&mobile=1&Email="+mail;		

				// Content-Length below is the byte count of this UTF-8 body, not its character
				// count.
				byte[] outputInBytes = html_params.getBytes("UTF-8");

				// Création de l'URL de récupération de mot de passe
				URL url = new URL("https://www.recrutement-public.example/esp_candidats/deposer_un_cv/depot_de_cv_passwordRecover.asp");

				// Ouverture de la connexion 
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// Paramètres de la connexion
				conn.setRequestMethod("POST");
				// Matches the body built above, whose e-mail value is URL-encoded.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// On set les cookies
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Accept", "text/html");
				conn.setRequestProperty("Content-Length", "" + Integer.toString(outputInBytes.length));
				conn.setDoOutput(true);

				// Envoi de la requête
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				// Récupération de la réponse
				response = conn.getResponseCode();

				// On récupère la réponse
				ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
				int c;
				InputStream in = conn.getInputStream();

				// Reads the response one byte at a time until end of stream.
				while ((c = in.read()) != -1) {
					byteArrayOut.write(c);
				}
				in.close();
				conn.disconnect();
				byte[] byteArray = byteArrayOut.toByteArray();
				// Decoded with the platform default charset.
				String s = new String(byteArray);
				
				// Only a 200 whose body is exactly "ok" keeps state 0. Any other 200 body gives
				// state 1, and any other code gives state 2.
				if (response == HttpURLConnection.HTTP_OK) {
					if (!s.equals("ok")) {
						state = 1;
					}
				} else {
					state = 2;
				}

			} catch (Exception e) {
				state = 2;
			}
			
			return null;
		}

		/**Une fois la requète effectuée, on cache la barre de progression
		 * et on affiche une alerte selon le statut de la requête.*/
		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the UI thread after doInBackground, so views can be changed here.
			progressBar.setActivated(false);
			progressBar.setVisibility(View.GONE);
			
			// Si tout s'est bien passé
			if(state == 0){
				// Une alerte se charge d'afficher que tout s'est bien passé
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Mot de passe envoyé");
				alert.setMessage("Votre mot de passe vient d'être envoyé à votre adresse e-mail. Vérifiez votre boîte de réception.");
				alert.setNegativeButton("OK", null);
				alert.show();
			}
			
			else if(state == 1){
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Erreur");
				alert.setMessage("L'adresse e-mail saisie n'existe pas dans la base de données. Veuillez vérifier votre saisie.");
				alert.setNegativeButton("OK", null);
				alert.show();
			}
			
			else if(state == 2){
				state = 2;
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Erreur");
				alert.setMessage("Suite à un problème de connexion nous n'avons pas pu donner cours à votre requête. Veuillez réessayer.");
				alert.setNegativeButton("OK", null);
				alert.show();
			}
		}	
	}

}
