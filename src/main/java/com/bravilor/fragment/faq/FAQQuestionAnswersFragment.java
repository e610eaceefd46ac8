package com.bravilor.fragment.faq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FAQQuestionAnswersFragment extends Fragment {

	private FAQQuestion question;
	private ListView listQuestionAnswers;
	public ImageView imageView;
	public EditText questionField;
	public EditText mailField;
	public EditText capchaField;
	public Button sendButton;
	protected boolean hasOpenedAnswerCell = false;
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
		question = (FAQQuestion)getArguments().getSerializable("question");
	    progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
	    
	    List<FAQQuestion> list = new ArrayList<FAQQuestion>();
		list.add(question);
		adapter = new MyAdapter(activity,R.layout.my_cell, R.id.listQuestionAnswers, list);
		listQuestionAnswers.setAdapter(adapter);

		listQuestionAnswers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		if (activity.isNetworkAvailable()) {
	    			hasOpenedAnswerCell = true;
					adapter.notifyDataSetChanged();
					listQuestionAnswers.setSelection(adapter.getCount()-1);
					new GetImageTask().execute();

	    		} else {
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
		private FAQQuestion questionInList;

		public MyAdapter(Context context, int resource, int textViewResourceId, List<FAQQuestion> objects) {
			super(context, resource, textViewResourceId, objects);
			questionInList = objects.get(0);
		}

		public int getCount() {
			return questionInList.getReponses().size()+5;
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
					if (questionInList.getReponses().size()==0) {
						((TextView) view.findViewById(R.id.textView1)).setText("Aucune réponse");
					} else if (questionInList.getReponses().size()==1) {
						((TextView) view.findViewById(R.id.textView1)).setText("1 réponse");
					} else {
						((TextView) view.findViewById(R.id.textView1)).setText(questionInList.getReponses().size()+ " réponses");
					}
				}
			} else if (section==1) {
				view =  inflater.inflate(R.layout.titre_cell_faq, parent, false);
				((TextView) view.findViewById(R.id.textView1)).setText(questionInList.getTitre().toUpperCase(Locale.FRENCH));
			} else if (section==2) {
				view =  inflater.inflate(R.layout.categ_cell_faq, parent, false);
				((TextView) view.findViewById(R.id.textView1)).setText(StringUtilities.capitalizeFirst(questionInList.getCategory()));
			} else if (section==3) {
				view =  inflater.inflate(R.layout.contenu_cell_faq, parent, false);
				((TextView) view.findViewById(R.id.textView1)).setText(StringUtilities.capitalizeFirst(HTMLDecoder.decodeStringFromHTML(questionInList.getContenu())));
			} else {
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
		String postData;
		String urlCapcha = "http://www.recrutement-public.example/include/captcha.asp";

		protected void onPreExecute() {
			Calendar c = Calendar.getInstance(); 
			SimpleDateFormat df1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
			String date = df1.format(c.getTime())+" GMT";
			postData = "x="+replaceEscape(date);

		    super.onPreExecute();
		}

	    protected Void doInBackground(Void...params) {
	    	ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();

	       // Get the bitmap
	    	try {
		        byte[] outputInBytes = postData.getBytes("UTF-8");
	    		URL url = new URL(urlCapcha);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Set-Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Cookie", activity.getSessionCookie());
				conn.setRequestProperty("Content-Length", ""+Integer.toString(outputInBytes.length));
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(outputInBytes);
				os.close();

				if (conn.getResponseCode() == 200) {
					InputStream in = conn.getInputStream();
					int c;
					while ((c = in.read()) != -1) {
						byteArrayOut.write(c);
					}
					byte[] byteArray = byteArrayOut.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	       return null;
	    }

	    protected void onPostExecute(Void result) {
			hasLoadedBitmap = true;
			adapter.notifyDataSetChanged();
			listQuestionAnswers.setSelection(adapter.getCount()-1);
	        super.onPostExecute(result);
	    }

	    protected void onCancelled() {
	    	super.onCancelled();

			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle("Erreur");
			alert.setMessage("Une connexion Internet est nécessaire pour pouvoir répondre à cette question."); 
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();
			

			activity.onBackPressed();
	    }
	    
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
}
