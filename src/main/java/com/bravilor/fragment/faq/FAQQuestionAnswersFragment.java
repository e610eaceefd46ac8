/*
 * Shows one FAQ question with its answers in a single list and lets the user post an answer
 * protected by a captcha image. onCreateView wraps the question from the "question" argument in a
 * one-item list for MyAdapter. MyAdapter lays out the fixed rows, one row per answer, and an
 * answer form row that appears once a tap on the list sets hasOpenedAnswerCell. That tap also
 * starts GetImageTask, which posts the current GMT time with the activity's session cookie and
 * stores the decoded image in bitmap; its onPostExecute sets hasLoadedBitmap so the form row shows
 * the image. The adapter fills the public form fields, and SendAnswerTask reads them to post the
 * answer and report the outcome in a dialog.
 */
package com.bravilor.fragment.faq;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravilor.objects.FAQQuestion;
import com.bravilor.utils.HTMLDecoder;
import com.bravilor.utils.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FAQQuestionAnswersFragment extends Fragment {

	/**
	 * Deserialized from the "question" argument; the size of its getReponses() list fixes both the
	 * row count and the index of the form row.
	 */
	private FAQQuestion question;
	private ListView listQuestionAnswers;
	/**
	 * These views are assigned only when MyAdapter first inflates the form row, so they stay null
	 * until the list has drawn that row.
	 */
	public ImageView imageView;
	public EditText questionField;
	public EditText mailField;
	public EditText capchaField;
	public Button sendButton;
	/**
	 * Once true, getCount adds the form row; nothing here sets it back to false, so the row stays
	 * while the fragment lives.
	 */
	protected boolean hasOpenedAnswerCell = false;
	/**
	 * Set only by GetImageTask.onPostExecute, which runs only when the task was not cancelled;
	 * from then on every bind of the form row shows bitmap.
	 */
	protected boolean hasLoadedBitmap = false;
	private Bitmap bitmap;
	private MyAdapter adapter;
	private ProgressBar progressBar;
	MainActivity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_faq_question_answers, container, false);

		((MainActivity) getActivity()).getSupportActionBar().setTitle("Question");
		activity = (MainActivity)getActivity();

		listQuestionAnswers = (ListView)rootView.findViewById(R.id.listQuestionAnswers);
		// The arguments bundle must hold a Serializable FAQQuestion under "question".
		question = (FAQQuestion)getArguments().getSerializable("question");
	    progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
	    
	    List<FAQQuestion> list = new ArrayList<FAQQuestion>();
		list.add(question);
		// The list always holds exactly this one question; MyAdapter takes it as questionInList
		// and computes its own row count rather than using the list size.
		adapter = new MyAdapter(activity,R.layout.my_cell, R.id.listQuestionAnswers, list);
		listQuestionAnswers.setAdapter(adapter);

		// A tap on any row, not only a specific one, opens the answer form.
		listQuestionAnswers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		if (activity.isNetworkAvailable()) {
	    			// The flag must be set before notifyDataSetChanged so the redraw counts the
	    			// extra row; setSelection on the last index then scrolls to it. Each tap
	    			// starts a new GetImageTask and fetches a new captcha.
	    			hasOpenedAnswerCell = true;
					adapter.notifyDataSetChanged();
					listQuestionAnswers.setSelection(adapter.getCount()-1);
					new GetImageTask().execute();

	    		} else {
	    			// Offline, only the alert appears and the form row is not added.
	    			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	    			alert.setTitle("Erreur");
	    			alert.setMessage("Une connexion Internet est nécessaire pour pouvoir répondre à cette question."); 
	    			alert.setIcon(android.R.drawable.ic_dialog_alert);
	
	    			alert.show();
	    		}
			}

		});

		return rootView;
	}


	// Adaptateur de la liste
	public class MyAdapter extends ArrayAdapter<FAQQuestion> {
		/**
		 * Taken from objects.get(0) in the constructor, so the list passed in must not be empty.
		 */
		private FAQQuestion questionInList;

		public MyAdapter(Context context, int resource, int textViewResourceId, List<FAQQuestion> objects) {
			super(context, resource, textViewResourceId, objects);
			questionInList = objects.get(0);
		}

		/**
		 * Rows are 0 header, 1 title, 2 category, 3 content, 4 answer-count header, then one row
		 * per answer, then the form. Example: 3 answers give 3+5 = 8 rows (0 to 7), or 9 once the
		 * form is open, with the form at index 8.
		 */
		public int getCount() {
			return questionInList.getReponses().size()+5+(hasOpenedAnswerCell ? 1 : 0);
		}

		// La cellule de réponse a son propre type : la ListView la redonne (convertView) avec sa saisie
		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int position) {
			// The same index that getCount appends as the form row; with 3 answers only position 8
			// is type 1.
			return position==questionInList.getReponses().size()+5 ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			int section = position;
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

			View view;
			if (section==0 || section==4) { // Les bandeaux "Question" et nombre de réponses
				view = inflater.inflate(R.layout.header_cell, parent, false);
				if (section == 0) {
					((TextView) view.findViewById(R.id.textView1)).setText("Question");
				} else {
					// Label by count: 0 gives "Aucune réponse", 1 gives the singular form, and 4
					// gives "4 réponses".
					if (questionInList.getReponses().size()==0) {
						((TextView) view.findViewById(R.id.textView1)).setText("Aucune réponse");
					} else if (questionInList.getReponses().size()==1) {
						((TextView) view.findViewById(R.id.textView1)).setText("1 réponse");
					} else {
						((TextView) view.findViewById(R.id.textView1)).setText(questionInList.getReponses().size()+ " réponses");
					}
				}
			} else if (section==1) {
				// The title is uppercased with French casing rules.
				view =  inflater.inflate(R.layout.titre_cell_faq, parent, false);
				((TextView) view.findViewById(R.id.textView1)).setText(questionInList.getTitre().toUpperCase(Locale.FRENCH));
			} else if (section==2) {
				view =  inflater.inflate(R.layout.categ_cell_faq, parent, false);
				((TextView) view.findViewById(R.id.textView1)).setText(StringUtilities.capitalizeFirst(questionInList.getCategory()));
			} else if (section==3) {
				// The question body is HTML-decoded first, then its first letter is capitalized.
				view =  inflater.inflate(R.layout.contenu_cell_faq, parent, false);
				((TextView) view.findViewById(R.id.textView1)).setText(StringUtilities.capitalizeFirst(HTMLDecoder.decodeStringFromHTML(questionInList.getContenu())));
			} else if (section==questionInList.getReponses().size()+5) { // La cellule de réponse, ouverte en fin de liste
				// Reusing convertView keeps the text typed in the form across redraws; fields,
				// watcher and click listener are set up only on first inflation.
				view = convertView;
				if (view == null) {
					view =  inflater.inflate(R.layout.cell_answer_faq, parent, false);
					imageView = (ImageView) view.findViewById(R.id.imageView1);
					questionField = (EditText) view.findViewById(R.id.questionField);
					mailField = (EditText) view.findViewById(R.id.mailField);
					capchaField = (EditText) view.findViewById(R.id.capchaField);
					sendButton = (Button) view.findViewById(R.id.buttonEnvoi);
					// One watcher is shared by all three fields and rechecks all of them on every
					// change with FAQNouvelleQuestionFragment's static validators; the button is
					// enabled only when all three pass.
					TextWatcher textWatcher = new TextWatcher() {
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							sendButton.setEnabled(FAQNouvelleQuestionFragment.validateDesc(questionField.getText().toString())
									&& FAQNouvelleQuestionFragment.validateMail(mailField.getText().toString())
									&& FAQNouvelleQuestionFragment.validateCapcha(capchaField.getText().toString()));
						}
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						public void afterTextChanged(Editable s) {}
					};
					questionField.addTextChangedListener(textWatcher);
					mailField.addTextChangedListener(textWatcher);
					capchaField.addTextChangedListener(textWatcher);
					sendButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The argument order is answer text, mail, captcha, matching
							// params[0], params[1] and params[2] in SendAnswerTask.
							new SendAnswerTask().execute(questionField.getText().toString(), mailField.getText().toString(), capchaField.getText().toString());
						}
					});
				}
				// Runs on every bind, so the image appears on the redraw triggered by
				// GetImageTask.onPostExecute.
				if (hasLoadedBitmap) {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				// Answer rows start at position 5, which holds answer 0. Odd positions get the
				// gray background, so positions 5 and 7 are gray and 6 is plain.
				view =  inflater.inflate(R.layout.contenu_cell_faq, parent, false);
				((TextView) view.findViewById(R.id.textView1)).setText(StringUtilities.capitalizeFirst(HTMLDecoder.decodeStringFromHTML(questionInList.getReponses().get(section-5))));
				if (section%2 == 1) {
					((TextView) view.findViewById(R.id.textView1)).setBackgroundResource(R.color.grayBackground);
				}
			}

			return view;
		}

	}
	
	
	// Tâche qui récupère la capcha
	private class GetImageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Built on the UI thread in onPreExecute and read in doInBackground.
		 */
		String postData;
		String urlCapcha = "https://www.recrutement-public.example/include/captcha.asp";

		protected void onPreExecute() {
			Calendar c = Calendar.getInstance(); 
			// The current time is formatted with US month and day names in GMT, and " GMT" is
			// appended. replaceEscape then turns only the spaces into %20.
			SimpleDateFormat df1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
			df1.setTimeZone(TimeZone.getTimeZone("GMT"));
			String date = df1.format(c.getTime())+" GMT";
			postData = "x="+replaceEscape(date);

		    super.onPreExecute();
		}

	    protected Void doInBackground(Void...params) {
	    	ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();

	       // Get the bitmap
	    	try {
		        // Content-Length is the byte length of this UTF-8 encoding, not the string length.
		        byte[] outputInBytes = postData.getBytes("UTF-8");
	    		URL url = new URL(urlCapcha);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// SendAnswerTask sends the same session cookie, so both requests go out under one
				// session.
				conn.setRequestProperty("Set-Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Content-Length", ""+Integer.toString(outputInBytes.length));
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				// Any status other than 200 cancels the task, so onCancelled runs instead of
				// onPostExecute.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					int c;
					// Copies the response one byte at a time until end of stream.
					while ((c = in.read()) != -1) {
						byteArrayOut.write(c);
					}
					in.close();
					conn.disconnect();
					byte[] byteArray = byteArrayOut.toByteArray();
					// BitmapFactory.decodeByteArray returns null when the bytes are not a
					// decodable image.
					bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				} else {
					// cancel(false) does not interrupt; it only marks the task so the UI callback
					// becomes onCancelled.
					cancel(false);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				cancel(false);
			}
	       return null;
	    }

	    protected void onPostExecute(Void result) {
			// Sets the flag before refreshing so the form row binds the image, then scrolls to the
			// last row, which is the form.
			hasLoadedBitmap = true;
			adapter.notifyDataSetChanged();
			listQuestionAnswers.setSelection(adapter.getCount()-1);
	        super.onPostExecute(result);
	    }

	    protected void onCancelled() {
	    	super.onCancelled();
	    	// A captcha that fails after the user has left leaves the screens as they are.
	    	if (!isAdded())
	    		return;

			// The same offline message as the tap handler is shown on any captcha failure.
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle("Erreur");
			alert.setMessage("Une connexion Internet est nécessaire pour pouvoir répondre à cette question."); 
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();
			

			// After the alert, goes back from the question screen.
			activity.onBackPressed();
	    }
	    
	    /**
	     * Replaces only spaces, so "a b" becomes "a%20b"; commas, colons and other characters pass
	     * through unchanged.
	     */
	    private String replaceEscape(String text) {
	    	StringBuffer buffer = new StringBuffer("");
	    	for (int i = 0; i < text.length(); i++) {
	    		if (text.charAt(i) == ' ') {
	    			buffer.append("%20");
	    		} else {
	    			buffer.append(text.charAt(i));
	    		}
	    	} 
	    	return buffer.toString();
	    }
	}

	// Tâche qui envoie la réponse (réponse, mail, capcha), comme FAQNouvelleQuestionFragment envoie une nouvelle question
	private class SendAnswerTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			// Hiding the button while the request runs keeps the user from sending twice.
			progressBar.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}

		protected String doInBackground(String...params) {
			try {
				// sugId is sent raw. The captcha, answer and mail are URL-encoded as UTF-8, and
				// type is fixed to GI_ANSWER.
				byte[] outputInBytes = ("sugId=" + question.getIdQuestion() + "&capcha=" + URLEncoder.encode(params[2], "UTF-8")
						+ "&content=" + URLEncoder.encode(params[0], "UTF-8") + "&email=" + URLEncoder.encode(params[1], "UTF-8")
						+ "&type=GI_ANSWER").getBytes("UTF-8");
				URL url = new URL("https://www.jobs-portal.example/esp_candidats/grilleindiciaire/wsSendRemarks.asp");
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Only the Cookie header carries the session here.
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Content-Length", ""+Integer.toString(outputInBytes.length));
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				// A non-200 status falls through to return null, the same result as an
				// IOException, so both show the connection-lost message.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					int c;
					while ((c = in.read()) != -1) {
						byteArrayOut.write(c);
					}
					in.close();
					conn.disconnect();
					// The body is decoded with the platform default charset.
					return new String(byteArrayOut.toByteArray());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setNegativeButton("OK", null);
			// Null means there was no 200 response or an I/O error occurred.
			if (result == null) {
				builder.setMessage("La connexion Internet a été perdue, veuillez réessayer ultérieurement.");
			} else if (result.startsWith("1")) {
				builder.setMessage("Votre réponse a bien été envoyée. Elle sera prochainement traitée.");
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						activity.onBackPressed();
					}
				});
			} else {
				// Any other body is treated as a wrong captcha. On dismissal the captcha field is
				// cleared, and through the watcher that disables the send button.
				builder.setMessage("Votre réponse n'a pas pu être envoyée. Veuillez vérifier le code de confirmation.");
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						capchaField.setText("");
					}
				});
			}
			builder.show();
		}
	}
}
