/*
 * Lists the account's CVs and cover letters (LM), taken from the hosting MainActivity, in one
 * ListView so the user can pick one of each before applying to the offer whose ID arrives in the
 * "idOffre" argument. The adapter splits list positions into two sections, each led by a header
 * row. Taps are recorded in the parallel flag lists CV_states and LM_states, which canPostuler
 * reads to enable the button. Confirming resolves the chosen IDs through getIndexOfSelectedCell,
 * shows a progress bar and starts CandidatureTask. Its onPostExecute reports the outcome and goes
 * back once the result dialog is dismissed.
 */
package com.bravilor.fragment.offres;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.objects.CV;
import com.bravilor.objects.LM;
import com.bravilor.utils.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

// Dernier fragment avant l'envoi d'une candidature : on y liste les CV et LM que
// l'utilisateur peut choisir avant de soumettre sa candidature
@SuppressWarnings("ConstantConditions")
public class ListCVLMFragment extends Fragment {

	private List<CV> listeCV;
	private List<LM> listeLM;
	private ListView listCVLM;
	private ProgressBar progressBar;
	private MyAdapter adapter;
	private String selectedCV;
	private String selectedLM;
	private Button button;
	private String idOffre;
	/**
	 * One flag per entry of listeCV, at the same index. After any tap at most one is true, because
	 * a tap clears them all first.
	 */
	private List<Boolean> CV_states;
	private List<Boolean> LM_states;

	MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_liste_cv_lm, container, false);

		activity = (MainActivity) getActivity();
		listeCV = activity.getAccountData().getCvs();
		listeLM = activity.getAccountData().getLms();

		((MainActivity) getActivity()).getSupportActionBar().setTitle("CV/Lettre de motivation");
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);

		// The backing list stays empty. Rows come only from the overridden getCount and getView,
		// which read listeCV and listeLM directly.
		adapter = new MyAdapter(activity, R.layout.header_cell, R.id.listeCVLM, new ArrayList<String>());
		listCVLM = (ListView) rootView.findViewById(R.id.listeCVLM);
		listCVLM.setAdapter(adapter);
		button = (Button) rootView.findViewById(R.id.button1);

		idOffre = getArguments().getString("idOffre");

		// Built right after the lists are fetched, so both flag lists match the sizes of listeCV
		// and listeLM. getView and the click handler index them by those sizes.
		CV_states = new ArrayList<>();
		LM_states = new ArrayList<>();
		for (int i=0; i<listeCV.size(); i++)
			CV_states.add(false);
		for (int i=0; i<listeLM.size(); i++)
			LM_states.add(false);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Confirmation");
				alert.setMessage("Valider votre candidature ?");
				alert.setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						// The progress bar is laid over the activity's content, using centred
						// layout parameters taken from the window attributes.
						WindowManager.LayoutParams wmlp = activity.getWindow().getAttributes();
						wmlp.gravity = Gravity.CENTER;
						wmlp.x = 100;
						wmlp.y = 100;
						progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
						progressBar.setActivated(true);
						progressBar.setVisibility(View.VISIBLE);
						activity.addContentView(progressBar, wmlp);

						// getIndexOfSelectedCell yields the first index whose flag is true, or 0
						// when none is set.
						selectedCV = listeCV.get(getIndexOfSelectedCell(CV_states)).getIdCV();
						selectedLM = listeLM.get(getIndexOfSelectedCell(LM_states)).getIdLM();
						new CandidatureTask().execute();
					}
				});

				alert.setNegativeButton("Retour", null);

				alert.show();
			}
		});

		return rootView;
	}

	// Arguments HTTP : ID OFFRE, LETTRE SELECTION, CV SELECTION
	// La réponse commence par '1' si la candidature a été acceptée
	private class CandidatureTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays empty when the request throws, and onPostExecute treats an empty body as a
		 * failure.
		 */
		String res = "";

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				// The form body is sent as application/x-www-form-urlencoded, and Content-Length
				// is set from its UTF-8 byte count.
				String content = "fromMobile=1&offID=" + idOffre + "&lettre_select=" + selectedLM + "&cv_select=" + selectedCV;
				final byte[] outputInBytes = content.getBytes("UTF-8");
				URL url = new URL("https://www.jobs-portal.example/esp_candidats/offres_emploi/postule2.asp");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// Configuration de la requête
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The request reuses the session cookie held by MainActivity.
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Accept", "text/html");
				conn.setRequestProperty("Content-Length", "" + Integer.toString(outputInBytes.length));
				conn.setDoOutput(true);

				// Écriture des paramètres POST dans la requête
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				// Lecture de la réponse
				ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				int c;
				// Reads the response one byte at a time into memory until end of stream. The bytes
				// are then decoded with the platform default charset.
				while((c = in.read()) != -1)
					byteArrayOut.write(c);
				in.close();
				conn.disconnect();
				byte[] byteArray = byteArrayOut.toByteArray();
				res = new String(byteArray);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			String title, message;

			// Any body whose first character is not '1', including an empty one left by an
			// exception, shows the error message.
			if (!res.isEmpty() && res.charAt(0) == '1') {
				title = "Candidature effectu\u00e9e";
				message = "Votre candidature a \u00e9t\u00e9 correctement soumise.";
			} else {
				title = "Erreur";
				message = "Votre candidature n'a pas pu aboutir \u00e0 cause d'un probl\u00e8me de connexion. Veuillez r\u00e9essayer ult\u00e9rieurement.";
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton("OK", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			// Dismissing the result dialog, by OK or any other way, calls onBackPressed to leave
			// this screen.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					activity.onBackPressed();
				}
			});

			// Hides the progress bar created in the confirm handler, because progressBar was
			// reassigned to that one.
			progressBar.setActivated(false);
			progressBar.setVisibility(View.GONE);
		}
	}

	// Adapteur de la liste contenant les CV/LM
	private class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Position layout, for example with 2 CVs and 3 letters: getCount is 7. Position 0 is
			// the CV header and 1–2 are CVs (index position-1). Position 3 is the letter header
			// and 4–6 are letters (index position-4).
			if (position == 0 || position == listeCV.size()+1) {
				view = activity.getLayoutInflater().inflate(R.layout.header_cell, parent, false);
				if (position == 0)
					((TextView)view.findViewById(R.id.textView1)).setText("Choisissez un CV");
				else
					((TextView)view.findViewById(R.id.textView1)).setText("Choisissez une lettre de motivation");
			}
			else {

				// A new row is inflated on every call; convertView is not reused.
				view = activity.getLayoutInflater().inflate(R.layout.cell_selectable_file, parent, false);
				final LinearLayout layoutCell = (LinearLayout) view.findViewById(R.id.cellSelectableFile);

				// A tap makes this row the only selected one in its section. notifyDataSetChanged
				// then redraws the list so the green highlight moves, and the button is enabled
				// once both sections have a choice.
				layoutCell.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Header rows get no listener, so inside this handler position <=
						// listeCV.size() always means a CV row.
						if (position <= listeCV.size()) {
							for (int i=0; i<CV_states.size(); i++)
								CV_states.set(i, false);
							CV_states.set(position-1, true);
						}
						else {
							for (int i=0; i<LM_states.size(); i++)
								LM_states.set(i, false);
							LM_states.set(position-(listeCV.size()+2), true);
						}

						adapter.notifyDataSetChanged();
						if (canPostuler())
							button.setEnabled(true);
					}
				});

				if (position <= listeCV.size()) {
					CV cv = listeCV.get(position-1);
					if (CV_states.get(position - 1)) {
						layoutCell.setBackgroundColor(getResources().getColor(R.color.greenCell));
					}

					((TextView)view.findViewById(R.id.nomCV)).setText(StringUtilities.capitalizeFirst(cv.getTitle()));
				}
				else {
					LM lm = listeLM.get(position-(listeCV.size()+2));
					if (LM_states.get(position - (listeCV.size()+2))) {
						layoutCell.setBackgroundColor(getResources().getColor(R.color.greenCell));
					}

					((TextView)view.findViewById(R.id.nomCV)).setText(StringUtilities.capitalizeFirst(lm.getTitle()));
				}
			}
			return view;
		}

		@Override
		public int getCount() {
			// The two extra rows are the section headers.
			return listeCV.size() + 2 + listeLM.size();
		}
	}

	/**
	 * True only when at least one CV flag and at least one LM flag are set.
	 */
	private boolean canPostuler() {
		boolean resultCV = false;
		boolean resultLM = false;

		for (int i=0; i<CV_states.size(); i++) {
			if (CV_states.get(i))
				resultCV = true;
		}

		for (int i=0; i<LM_states.size(); i++) {
			if (LM_states.get(i))
				resultLM = true;
		}

		return resultCV && resultLM;
	}

	/**
	 * Returns the first index whose flag is true, or 0 when no flag is set.
	 */
	private int getIndexOfSelectedCell(List<Boolean> list) {

		for (int i=0; i<list.size(); i++) {
			if (list.get(i))
				return i;
		}

		return 0;
	}

}
