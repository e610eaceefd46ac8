/*
 * Shows one of two screens in a single fragment: a login form, or the signed-in user's account
 * summary. The layout is picked from the activity's connected flag each time the view is created.
 * A login runs three background tasks in a chain: a credential check, then a profile fetch, then a
 * documents fetch. Each task starts the next from onPostExecute with the same LoginCouple and
 * writes into the activity's shared AccountData. The last task marks the activity connected and
 * detaches and reattaches the fragment, so onCreateView rebuilds it as the account list. Logout
 * clears the stored credentials and rebuilds the fragment the same way, which brings back the
 * login form.
 */
package com.bravilor.fragment.login;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.alert.AlertForgottenMdp;
import com.bravilor.form.LoginForm;
import com.bravilor.fragment.TrackedFragment;
import com.bravilor.objects.AccountData;
import com.bravilor.objects.LoginCouple;
import com.bravilor.parser.CVLMParser;
import com.bravilor.parser.InformationsUserParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MonCompteFragment extends TrackedFragment {

	Button buttonLogin, buttonForgottenMdp;
	EditText loginField, mdpField;

	/**
	 * Cast from getActivity in onCreateView. The tasks and the adapter reach the session cookie,
	 * credentials, connected flag and AccountData through it, so the fragment must be hosted by a
	 * MainActivity.
	 */
	MainActivity activity;
	LoginForm loginForm;
	ListView listAccountData;

	/**
	 * A new bar is assigned here each time a login click or a logout task starts. Tasks hide
	 * whichever bar this field holds when they finish, so it must be set before any task's
	 * onPostExecute runs.
	 */
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = (MainActivity) getActivity();

		loginForm = activity.getLoginForm();
		View rootView = null;
		// The connected flag picks the layout: the account list when true, the login form
		// otherwise. The tasks rebuild the fragment by detach and attach, so this choice is made
		// again after every login or logout.
		if (activity.isConnected()) {
			rootView = inflater.inflate(R.layout.fragment_account_data,
					container, false);

			listAccountData = (ListView) rootView
					.findViewById(R.id.listAccountData);

			// setting of the listview with the accountData.

			ArrayList<AccountData> listData = new ArrayList<AccountData>();
			// The adapter reads only element 0 of this one-item list. Its rows come from that
			// AccountData, not from the list size.
			listData.add(activity.getAccountData());
			MyAdapter adapter = new MyAdapter(activity,
					R.id.listAccountData, listData);

			listAccountData.setAdapter(adapter);

			// The fade-in runs only when the inflated list starts GONE. The listener makes the
			// list visible as the animation starts, so the alpha climb from 0 to 1 over one second
			// can be seen.
			if (listAccountData.getVisibility() == View.GONE) {
				listAccountData.setAlpha(0.0f);
				listAccountData.animate().alpha(1.0f).setDuration(1000)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
								listAccountData.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {

							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}
						});
			}

			// this only makes the top cell clickable.

			listAccountData
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Row 0 is the logout cell. MyAdapter.isEnabled also returns true only
							// for row 0, so no other row reacts.
							if (position == 0) {

								AlertDialog.Builder alert = new AlertDialog.Builder(
										activity);

								alert.setTitle("Déconnexion");
								alert.setMessage("Confirmer ?");
								alert.setPositiveButton("Oui",
										new DialogInterface.OnClickListener() {

											/*
											 * EXECUTION OF THE LOGOUT TASK OF
											 * THE ACCOUNT
											 */

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The dialog's click handler runs on the main
												// thread, which is where AsyncTask.execute has to be
												// called.
												new LogoutTask()
														.execute(new Void[0]);
											}

										});
								// A null listener only dismisses the dialog and leaves the user
								// signed in.
								alert.setNegativeButton("Non", null);
								alert.show();
							}

						}
					});

		} else {
			rootView = inflater.inflate(R.layout.fragment_login, container,
					false);

			buttonLogin = (Button) rootView.findViewById(R.id.buttonLogin);
			buttonForgottenMdp = (Button) rootView
					.findViewById(R.id.buttonForgotenMdp);
			loginField = (EditText) rootView.findViewById(R.id.editText1);
			mdpField = (EditText) rootView.findViewById(R.id.editText2);
			ImageView imageView = (ImageView) rootView
					.findViewById(R.id.imageView1);

			// ANIMATION OF THE LOGO WHEN THE LOGIN PAGE IS DISPLAYED

			Animation zoomIn = AnimationUtils.loadAnimation(activity,
					R.anim.zoom_in);
			imageView.setAnimation(zoomIn);

			/*
			 * WATCHER THAT CHECKS IF THE EMAIL ADDRESS IS VALID AND IF THE
			 * PASSWORD FIELD IS NOT EMPTY ENABLES THE LOGIN BUTTON
			 */

			TextWatcher loginWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The same watcher is attached to both fields. On any edit it copies both
					// current texts into the shared LoginForm, which the login click reads later.
					loginForm.setMail(loginField.getText().toString());
					loginForm.setMdp(mdpField.getText().toString());

					// Example: a well-formed address with an empty password keeps the button
					// disabled. Typing one password character enables it, and clearing the address
					// disables it again.
					if (isValidEmail(loginForm.getMail())
							&& loginForm.getMdp().length() > 0) {
						buttonLogin.setEnabled(true);
					} else {
						buttonLogin.setEnabled(false);
					}

				}

				private final boolean isValidEmail(CharSequence target) {
					// A null address counts as invalid instead of reaching the matcher.
					if (target == null) {
						return false;
					} else {
						return Patterns.EMAIL_ADDRESS.matcher(
								target).matches();
					}
				}
			};

			// Listening on both fields means an edit to either one re-evaluates the button state.
			loginField.addTextChangedListener(loginWatcher);
			mdpField.addTextChangedListener(loginWatcher);

			// when the login button is clicked, it execute the login tasks and
			// loads the account data display.

			buttonLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// hiding the keyboard and displaying the waiting progress
					// wheel

					InputMethodManager inputManager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the bar appears. The window token is taken from
					// whichever view currently has focus.
					inputManager.hideSoftInputFromWindow(activity
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					WindowManager.LayoutParams wmlp = activity.getWindow().getAttributes();

					// Sets centred gravity and x and y offsets of 100 on this params object, which
					// is then used as the bar's layout parameters.
					wmlp.gravity = Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL;
					wmlp.x = 100; // x position
					wmlp.y = 100; // y position

					progressBar = new ProgressBar(activity, null,
							android.R.attr.progressBarStyleLarge);
					progressBar.setLayoutParams(wmlp);

					progressBar.setActivated(true);
					progressBar.setVisibility(View.VISIBLE);
					// addContentView lays the bar over the current content. The bar is later
					// hidden but never removed, so each login attempt adds another bar to the
					// window.
					activity.addContentView(progressBar, wmlp);

					// The credentials captured at click time travel through all three tasks in
					// this one LoginCouple. Edits made after the click do not affect the running
					// chain.
					LoginCouple lc = new LoginCouple(loginForm.getMail(),
							loginForm.getMdp());
					// This is the first task of the chain. AccountConnexionTask.onPostExecute
					// decides whether the chain continues or stops.
					new AccountConnexionTask().execute(lc);

				}
			});

			// when the forgottenPassword button is clicked, it displays the
			// form where the user can enter his email address
			buttonForgottenMdp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the password-recovery dialog. This fragment takes no further part in
					// that flow.
					AlertForgottenMdp alert = new AlertForgottenMdp(activity);
					alert.show();

				}
			});

		}

		// Never null here, because both branches inflate a layout.
		return rootView;

	}

	/**
	 * 
	 * This class describes the logout task that disconnect the user from his
	 * account.
	 * 
	 *
	 */

	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		/*
		 * DISPLAY THE WAITING PROGRESS WHEEL ON THE SCREEN TO TELL THE USER
		 * THAT THE REQUEST IS IN PROGRESS
		 */

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			WindowManager.LayoutParams wmlp = activity.getWindow().getAttributes();

			wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			wmlp.x = 100; // x position
			wmlp.y = 100; // y position

			// Creates and shows a fresh bar the same way the login click does. The field is
			// replaced so that onPostExecute hides this bar.
			progressBar = new ProgressBar(activity, null,
					android.R.attr.progressBarStyleLarge);
			progressBar.setLayoutParams(wmlp);

			progressBar.setActivated(true);
			progressBar.setVisibility(View.VISIBLE);
			activity.addContentView(progressBar, wmlp);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Any failure of the request ends in the empty catch. onPostExecute therefore always
			// signs the user out locally, whether or not the server call succeeded.
			try {

				// The logout request has an empty form body, so Content-Length is 0. Only the
				// Cookie header identifies the session to the server.
				String data = "";

				byte[] outputInBytes = data.getBytes("UTF-8");
				URL url = new URL(
						"https://www.recrutement-public.example/common/logout.asp");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// The activity's session cookie links this request to the server session opened at
				// login.
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Accept", "text/html");
				conn.setRequestProperty("Content-Length",
						"" + Integer.toString(outputInBytes.length));

				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				// The response body is drained into a buffer that is never read. Only completing
				// the request matters here.
				ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				int c;
				while ((c = in.read()) != -1) {
					byteArrayOut.write(c);
				}
				in.close();
				conn.disconnect();

			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// desactivate the progressWheel

			progressBar.setActivated(false);
			// Hides the bar created in onPreExecute but does not remove it.
			progressBar.setVisibility(View.GONE);

			// destroy all preferences of the user in the app

			activity.setLogin("");
			// Local sign-out: the in-memory credentials are emptied here, and the stored ones
			// below are overwritten with empty strings under the same keys.
			activity.setPwd("");
			SharedPreferences preferences = activity.getSharedPreferences(
					"MyPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("login", "");
			editor.putString("pwd", "");
			// commit writes synchronously, so the cleared values are saved before the rebuild
			// below.
			editor.commit();
			// onCreateView reads this flag to choose the login layout, so it must be cleared
			// before the detach and attach.
			activity.setConnected(false);

			// displays an alert that tells the user that he has been
			// disconnected

			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			alert.setTitle("Déconnexion réussie");
			alert.setMessage("Vous êtes maintenant déconnecté.");
			alert.setNegativeButton("OK", null);
			alert.show();

			// sets a new accountData in the attributes of the main activity

			activity.setAccountData(new AccountData());

			// refreshes the view of the fragment with a fragment transaction
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			// A fresh AccountData has just replaced the previous user's data, so the next login
			// starts empty. Detaching and reattaching the fragment re-runs onCreateView, which now
			// inflates the login form.
			ft.detach(MonCompteFragment.this).attach(MonCompteFragment.this)
					.commit();

		}

	}

	/**
	 * 
	 * This class describes the task that allows to connect the user to his
	 * account. It is executed before the GetUserInformationTask.
	 * 
	 *
	 */
	public class AccountConnexionTask extends
			AsyncTask<LoginCouple, Void, Void> {

		/**
		 * These defaults are sent if URL-encoding throws, because the assignments below would then
		 * be skipped.
		 */
		String login = "x";
		String password = "x";
		String html_params = "";
		/**
		 * Boxed, but compared with an int constant below, which unboxes it. It is only read after
		 * getResponseCode has assigned it.
		 */
		Integer response = null;
		/**
		 * Set in doInBackground and read in onPostExecute on the main thread. AsyncTask orders
		 * these two calls, so no extra synchronisation is used.
		 */
		int state = 0; // 0 -> OK, 1 -> Bad password, 2 -> Other
		/**
		 * Kept so that onPostExecute can pass the same credentials on to GetUserInformationTask.
		 */
		LoginCouple lc = null;

		@Override
		protected Void doInBackground(LoginCouple... params) {

			// encode login and password in URL

			try {
				lc = params[0];
				// URL-encoding makes the values fit inside a form body. For example, "@" becomes
				// "%40" and a space becomes "+".
				login = URLEncoder.encode(params[0].getMailLogin(), "UTF-8");
				password = URLEncoder.encode(params[0].getPassword(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The body matches the application/x-www-form-urlencoded Content-Type set below.
			html_params = "userLogin=" + login + "&userPassword=" + password;

			try {
				byte[] outputInBytes = html_params.getBytes("UTF-8");
				URL url = new URL(
						"https://www.recrutement-public.example/esp_candidats/deposer_un_cv/ws_candidat_logon2.asp");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Accept", "text/html");
				// The header carries the byte length of the encoded UTF-8 body.
				conn.setRequestProperty("Content-Length",
						"" + Integer.toString(outputInBytes.length));

				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				// getResponseCode sends the request and waits for the status. For status codes of
				// 400 and above, getInputStream throws, and the catch maps that to state 2.
				response = conn.getResponseCode();
				ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				int c;
				while ((c = in.read()) != -1) {
					byteArrayOut.write(c);
				}
				in.close();
				conn.disconnect();
				byte[] byteArray = byteArrayOut.toByteArray();
				// Decoded with the platform default charset. Only a substring test follows.
				String s = new String(byteArray);

				// Status 200 alone is not success: the body must also contain the case-sensitive
				// substring "ok". A 200 without it means wrong credentials (state 1). Any other
				// status, or an exception, gives state 2.
				if (response == HttpURLConnection.HTTP_OK) {
					// SUCCESS 200
					// BAD PASSWORD : RESPONSE CODE SHOULD BE 500 BUT IT'S 200

					if (s.contains("ok")) {
						state = 0;
					} else {
						state = 1;
					}
				} else {
					// UNKNOWN ERROR
					state = 2;
				}

			} catch (Exception e) {
				state = 2;
			}

			return null;
		}

		/*
		 * DEPENDING ON THE STATE OF THE CONNECTION, IT LAUNCHES THE
		 * GETUSERINFORMATION TASK OR AN ALERT DIALOG THAT TELLS THE USER WHAT
		 * KIND OF ERROR HE MET
		 */

		@Override
		protected void onPostExecute(Void result) {
			// Only state 0 continues the chain, and it leaves the bar visible for the next task.
			// States 1 and 2 hide the bar and end with a dialog.
			if (state == 0) {

				new GetUserInformationTask().execute(lc);

			} else if (state == 1) {

				// desactivate the progressWheel

				progressBar.setActivated(false);
				progressBar.setVisibility(View.GONE);

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setTitle("Connexion impossible");
				alert.setMessage("Veuillez vérifier vos identifiants.");
				alert.setNegativeButton("OK", null);
				alert.show();

			} else if (state == 2) {

				// desactivate the progressWheel

				progressBar.setActivated(false);
				progressBar.setVisibility(View.GONE);

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setTitle("Erreur");
				alert.setMessage("Suite à un problème de connexion nous n'avons pas pu donner cours à votre requête. Veuillez réessayer.");
				alert.setNegativeButton("OK", null);
				alert.show();

			}
		}

	}

	/**
	 * 
	 * This class describes the second task that gets the user's documents and
	 * saves it in the accountData attribute of the main activity.
	 * 
	 *
	 */
	public class GetUserDocumentsTask extends
			AsyncTask<LoginCouple, Void, Void> {

		String login = "x";
		String password = "x";
		String html_params = "";
		Integer response = null;
		int state = 0; // 0 -> OK, 1 -> Error
		/**
		 * Created only in onPostExecute, and only on success.
		 */
		CVLMParser documentsParser = null;
		/**
		 * Holds the raw response text whatever the status. onPostExecute parses it only when state
		 * is 0.
		 */
		String resultat = null;

		@Override
		protected Void doInBackground(LoginCouple... params) {

			try {

				// After this step, login and password hold the URL-encoded values. Those encoded
				// forms are what onPostExecute later stores in the activity and in the
				// preferences.
				login = URLEncoder.encode(params[0].getMailLogin(), "UTF-8");
				password = URLEncoder.encode(params[0].getPassword(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			html_params = "userLogin=" + login + "&userPassword=" + password;

			try {
				byte[] outputInBytes = html_params.getBytes("UTF-8");
				URL url = new URL(
						"https://www.recrutement-public.example/esp_candidats/deposer_un_cv/get_documents.asp");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Accept", "text/html");
				conn.setRequestProperty("Content-Length",
						"" + Integer.toString(outputInBytes.length));

				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				response = conn.getResponseCode();
				ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				int c;
				while ((c = in.read()) != -1) {
					byteArrayOut.write(c);
				}
				in.close();
				conn.disconnect();
				byte[] byteArray = byteArrayOut.toByteArray();
				resultat = new String(byteArray);

				// Unlike the other two tasks, this one checks no body marker: any 200 counts as
				// success.
				if (response == HttpURLConnection.HTTP_OK) {
					// SUCCESS 200

					state = 0;

				} else {
					// UNKNOWN ERROR
					state = 1;
				}

			} catch (Exception e) {
				state = 1;
			}

			return null;
		}

		/*
		 * PARSE THE RESULTAT AND SAVE IT IN THE ATTRIBUTES OF THE MAIN ACTIVITY
		 * AFTER THAT, THE CALLBACK CHANGES THE VIEW TO THE ACCOUNTDISPLAY
		 * VIEW(fragment_account_data) WITH THE RELATED FRAGMENT TRANSACTION.
		 */

		@Override
		protected void onPostExecute(Void result) {

			// desactivate the progressWheel

			progressBar.setActivated(false);
			// The bar is hidden before branching, because this task ends the login chain on both
			// paths.
			progressBar.setVisibility(View.GONE);

			if (state == 0) {

				documentsParser = new CVLMParser();
				// getElements fills the parser's own lists, which the two getters below then read.
				documentsParser.getElements(resultat);
				// The documents go into the same AccountData that GetUserInformationTask filled.
				// Both tasks must finish for the account list to be complete.
				activity.getAccountData().setCvs(documentsParser.getCVs());
				activity.getAccountData().setLms(
						documentsParser.getLettresMotivation());

				// These are the URL-encoded forms, so an address typed with "@" is kept with
				// "%40".
				activity.setLogin(login);
				activity.setPwd(password);

				// keeps the email address in the preferences; the password is not
				// stored on the device.

				SharedPreferences preferences = activity.getSharedPreferences(
						"MyPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();

				editor.putString("login", login);
				// remove deletes the "pwd" key, whereas logout writes an empty string under it.
				editor.remove("pwd");

				editor.commit();

				// The flag has to be set before the detach and attach, because onCreateView reads
				// it to choose the account layout.
				activity.setConnected(true);
				FragmentTransaction ft = activity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(MonCompteFragment.this)
						.attach(MonCompteFragment.this).commit();
			} else {
				// On failure the activity is left signed out even though the credential check
				// passed. The profile fields written by GetUserInformationTask stay in
				// AccountData.
				activity.setLogin("");
				activity.setPwd("");
				activity.setConnected(false);

				// desactivate the progressWheel

				progressBar.setActivated(false);
				progressBar.setVisibility(View.GONE);

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setTitle("Erreur de connexion");
				alert.setMessage("Veuillez réessayer.");
				alert.setNegativeButton("OK", null);
				alert.show();

			}
		}

	}

	/**
	 * 
	 * This class describes the first task that gets the user information for
	 * the accountData attribute of the activity.
	 * 
	 *
	 */

	public class GetUserInformationTask extends
			AsyncTask<LoginCouple, Void, Void> {

		String login = "x";
		String password = "x";
		String html_params = "";
		InformationsUserParser infosUserParser;
		Integer response = null;
		int state = 0; // 0 -> OK, 1 -> Error
		String resultat = null;
		/**
		 * Forwarded unchanged to GetUserDocumentsTask.
		 */
		LoginCouple lc = null;

		@Override
		protected Void doInBackground(LoginCouple... params) {
			// encode login and password in URL

			try {
				lc = params[0];
				login = URLEncoder.encode(params[0].getMailLogin(), "UTF-8");
				password = URLEncoder.encode(params[0].getPassword(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			html_params = "userLogin=" + login + "&userPassword=" + password;

			try {
				byte[] outputInBytes = html_params.getBytes("UTF-8");
				// The encoded login is sent twice: in the query string and in the form body.
				URL url = new URL(
						"https://www.recrutement-public.example/include/ws_candidat_connection.asp?action=info2&login="
								+ login);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Accept", "text/html");
				conn.setRequestProperty("Content-Length",
						"" + Integer.toString(outputInBytes.length));

				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				response = conn.getResponseCode();
				ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				int c;
				while ((c = in.read()) != -1) {
					byteArrayOut.write(c);
				}
				in.close();
				conn.disconnect();
				byte[] byteArray = byteArrayOut.toByteArray();
				String s = new String(byteArray);

				resultat = s;

				// Success needs status 200 and a body containing the "<user>" tag. Any other
				// status, a body without the tag, or an exception gives state 1.
				if (response == HttpURLConnection.HTTP_OK) {
					// SUCCESS 200

					if (s.contains("<user>")) {
						// SUCCESS WITH INFORMATIONS
						state = 0;
					} else {
						state = 1;
					}
				} else {
					// UNKNOWN ERROR
					state = 1;
				}

			} catch (Exception e) {
				state = 1;
			}

			return null;
		}

		/*
		 * PARSES THE RESULTAT AND WRENCH OUT A USERINFORMATION OBJECT, AFTER
		 * THAT IT ATTRIBUTES THE VARIABLES TO THE ACCOUNTDATA OF THE MAIN
		 * ACTIVITY LAUNCHES THE GETDOCUMENTSTASK
		 * 
		 * IF THE REQUEST FAILED, IT SHOWS AN ERROR
		 */

		@Override
		protected void onPostExecute(Void result) {

			if (state == 0) {

				infosUserParser = new InformationsUserParser();
				// Parses once. getUserInformation is then read three times, for mail, first name
				// and last name.
				infosUserParser.getElements(resultat);

				activity.getAccountData().setMail(
						infosUserParser.getUserInformation().getMail());
				activity.getAccountData().setPrenom(
						infosUserParser.getUserInformation().getFirstname());
				activity.getAccountData().setNom(
						infosUserParser.getUserInformation().getLastname());
				// The applied offers go into the same AccountData that MyAdapter reads for its
				// Candidatures section.
				activity.getAccountData().setCandidatures(
						infosUserParser.getOffresPostulees());
				// The bar stays visible while the documents task runs, and that task hides it when
				// it finishes.
				new GetUserDocumentsTask().execute(lc);

			} else {

				// desactivate the progressWheel

				progressBar.setActivated(false);
				progressBar.setVisibility(View.GONE);

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setTitle("Erreur de connexion");
				alert.setMessage("Veuillez réessayer.");
				alert.setNegativeButton("OK", null);
				alert.show();

			}
		}

	}

	/**
	 * 
	 * This class describes the listview adapter that is used by the view to
	 * display the account informations in the listview.
	 * 
	 */

	private class MyAdapter extends ArrayAdapter<AccountData> {

		/**
		 * The single AccountData the whole list is built from. Rows are positions in a computed
		 * layout, not list items.
		 */
		AccountData accountData;
		/**
		 * Row counts per section. Each is at least 1, because an empty section shows one
		 * placeholder row.
		 */
		int nbCV, nbLM, nbCandidatures, nbColonnesTotal;

		public MyAdapter(Context context, int resource,
				List<AccountData> objects) {
			super(context, resource, objects);
			// The list must not be empty, and only its first element is used.
			accountData = objects.get(0);

			if (accountData.getCvs().size() > 0) {
				nbCV = accountData.getCvs().size();
			} else {
				// BECAUSE IT'LL SHOW "NO CV" -> 1 element
				nbCV = 1;
			}

			if (accountData.getLms().size() > 0) {
				nbLM = accountData.getLms().size();
			} else {
				// BECAUSE IT'LL SHOW "NO LM" -> 1 element
				nbLM = 1;
			}

			if (accountData.getCandidatures().size() > 0) {
				nbCandidatures = accountData.getCandidatures().size();
			} else {
				// BECAUSE IT'LL SHOW "NO CANDIDATURE" -> 1 element
				nbCandidatures = 1;
			}
			// The 5 covers the logout row, the identity row and the three section headers.
			// Example: 2 CVs, no letters and 3 applications give nbCV 2, nbLM 1 and nbCandidatures
			// 3, so 2 + 5 + 1 + 3 = 11 rows.
			nbColonnesTotal = nbCV + 5 + nbLM + nbCandidatures;
		}

		/*
		 * GETVIEW OVERRIDE THAT SETS EVERY CELL TO A VIEW(HEADER, CELL,
		 * LOGOUT...)
		 */

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call and convertView is not reused. This cast
			// requires the adapter's context to be an Activity.
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();

			View view;

			// Row map: 0 is logout, 1 is name and mail, 2 is the CV header, and rows 3 to nbCV + 2
			// are CVs. Row nbCV + 3 is the letters header, then come nbLM letter rows. The
			// Candidatures header follows at nbCV + 4 + nbLM, with the applications after it.
			if (position == 0) {
				view = inflater.inflate(R.layout.cell_logout, parent, false);

			} else if (position == 1) {
				view = inflater.inflate(R.layout.cell_basic_information,
						parent, false);
				((TextView) view.findViewById(R.id.texte)).setText(accountData
						.getPrenom() + " " + accountData.getNom());
				((TextView) view.findViewById(R.id.texte2)).setText(accountData
						.getMail());

			} else if (position == 2) {
				view = inflater.inflate(R.layout.header_cell, parent, false);
				((TextView) view.findViewById(R.id.textView1)).setText("CV(s)");
			} else {
				// The upper bound simplifies to nbCV + 3, so this covers rows 3 to nbCV + 2. In
				// the 11-row example that is rows 3 and 4, which map to CV indices 0 and 1 through
				// position - 3.
				if (position > 2
						&& position < (nbColonnesTotal - 2 - nbCandidatures - nbLM)) {
					if (accountData.getCvs().size() > 0) {
						view = inflater.inflate(R.layout.cell_cv_lm_account,
								parent, false);

						((TextView) view.findViewById(R.id.text))
								.setText(accountData.getCvs().get(position - 3)
										.getTitle());

						((TextView) view.findViewById(R.id.detail))
								.setText(accountData.getCvs()
										.get(position - 3).getDate()
										.split(" ")[0]);
					} else {
						// With no CVs, nbCV is 1, so row 3 alone shows this placeholder.
						view = inflater
								.inflate(R.layout.cell_nothing, parent, false);

						((TextView) view.findViewById(R.id.text))
								.setText("Aucun CV");
					}
				} else {

					// In the example, this header is row 5.
					if (position == nbCV + 3) {
						view = inflater.inflate(R.layout.header_cell, parent,
								false);
						((TextView) view.findViewById(R.id.textView1))
								.setText("Lettre(s) de motivation");
					} else {

						// The bound nbColonnesTotal - 1 - nbCandidatures equals nbCV + 4 + nbLM,
						// which is the Candidatures header row. In the example the letters take
						// only row 6, which shows the placeholder because the list is empty.
						if (position > (nbCV + 3)
								&& position < (nbColonnesTotal - 1 - nbCandidatures)) {
							if (accountData.getLms().size() > 0) {
								view = inflater.inflate(
										R.layout.cell_cv_lm_account, parent,
										false);

								((TextView) view.findViewById(R.id.text))
										.setText(accountData.getLms()
												.get(position - (nbCV + 4))
												.getTitle());
								((TextView) view.findViewById(R.id.detail))
										.setText(accountData
												.getLms()
												.get(position - (nbCV + 4))
												.getDate().split(" ")[0]);
							} else {
								view = inflater.inflate(R.layout.cell_nothing,
										parent, false);

								((TextView) view.findViewById(R.id.text))
										.setText("Aucune lettre de motivation");
							}
						} else {

							// In the example this header is row 7 (2 + 4 + 1).
							if (position == (nbCV + 4 + nbLM)) {
								view = inflater.inflate(R.layout.header_cell,
										parent, false);
								((TextView) view.findViewById(R.id.textView1))
										.setText("Candidatures");
							} else {
								if (accountData.getCandidatures().size() > 0) {
									view = inflater.inflate(
											R.layout.cell_cv_lm_account,
											parent, false);

									// The first application row is nbCV + 5 + nbLM. In the
									// example, rows 8, 9 and 10 give indices 0, 1 and 2.
									int index = position - 5 - nbCV - nbLM;

									// Upper-cases only the first character, using French rules,
									// and appends the rest unchanged, so "assistant comptable" is
									// shown as "Assistant comptable".
									StringBuffer titre = new StringBuffer(
											accountData
													.getCandidatures()
													.get(index)
													.getTitre()
													.substring(0, 1)
													.toUpperCase(Locale.FRENCH));
									titre.append(accountData
											.getCandidatures()
											.get(index)
											.getTitre()
											.substring(
													1,
													accountData
															.getCandidatures()
															.get(index)
															.getTitre()
															.length()));
									((TextView) view.findViewById(R.id.text))
											.setText(titre.toString());

									String statut = accountData
											.getCandidatures().get(index)
											.getStatut();

									// Status "0" or "1" shows as pending and "2" as forwarded. Any
									// other value shows as refused, in red.
									if (statut.equals("0")
											|| statut.equals("1")) {
										((TextView) view.findViewById(R.id.detail))
												.setText("En attente");
									} else {
										if (statut.equals("2")) {
											((TextView) view
													.findViewById(R.id.detail))
													.setText("Transmise");
										} else {
											((TextView) view
													.findViewById(R.id.detail))
													.setText("Refusée");
											((TextView) view
													.findViewById(R.id.detail))
													.setTextColor(getResources()
															.getColor(
																	R.color.red));
										}
									}
								} else {
									view = inflater.inflate(
											R.layout.cell_nothing, parent,
											false);

									((TextView) view.findViewById(R.id.text))
											.setText("Aucune candidature");
								}
							}
						}
					}
				}
			}

			return view;
		}

		@Override
		public int getCount() {
			// Reports the computed row count, not the size of the one-element list, so getView is
			// asked for every section row.
			return nbColonnesTotal;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only the logout row can be clicked. Headers and data rows do not react.
			return position == 0;
		}
	}

}
