/*
 * Shows the FAQ home screen with four buttons, each of which replaces the current screen through
 * the hosting MainActivity's pushFragments. Search opens directly. Latest questions and latest
 * answers share one list fragment and differ only in the title passed in its arguments. A new
 * question first downloads an image from the server in the inner task, then hands its bytes to the
 * question form. The activity and progress bar fields are set in onCreateView and then shared by
 * the listeners and the task, and the three network-dependent buttons check connectivity first and
 * show an error dialog when offline.
 */
package com.bravilor.fragment.faq;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.fragment.TrackedFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment principal utilisé pour l'affichage de la FAQ.
 * Propose plusieurs cas de figures :
 * Recherche globale, dernières questions, dernières réponses, nouvelle question.
 */
public class FAQFragment extends TrackedFragment {
    /**
     * Set in onCreateView; the host must be a MainActivity, since its action bar, pushFragments,
     * network check and session cookie are all used here.
     */
    MainActivity activity;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        activity = (MainActivity)getActivity() ;
        activity.getSupportActionBar().setTitle("FAQ");
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        // Hidden until the image download starts; the task's completion and cancellation paths
        // both hide it again.
        progressBar.setActivated(false);
        progressBar.setVisibility(View.GONE);

        Button searchButton = (Button)rootView.findViewById(R.id.buttonRechercheFAQ);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other three buttons, search is pushed without a connectivity check.
                Fragment rechercheFragment = new FAQRechercheFragment();
                ((MainActivity)getActivity()).pushFragments("", rechercheFragment, true);
                ((MainActivity)getActivity()).updateSearchCount();
            }
        });

        Button dernieresQuestions = (Button)rootView.findViewById(R.id.buttonDernieresQuestions);
        dernieresQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.isNetworkAvailable()) {
                    Fragment fragment = new FAQListeQuestionsFragment();
                    // The title goes in the arguments under the actionbartitle key, and is the
                    // only thing that sets this screen apart from the latest answers one.
                    Bundle b = new Bundle();
                    b.putString("actionbartitle", "Dernières questions");
                    fragment.setArguments(b);
                    activity.pushFragments("Dernières questions", fragment, true);
                    activity.updateSearchCount();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Erreur");
                    alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche.");
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.show();
                }
            }
        });

        Button dernieresReponses = (Button)rootView.findViewById(R.id.buttonDernieresReponses);
        dernieresReponses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.isNetworkAvailable()) {
                    Fragment fragment = new FAQListeQuestionsFragment();
                    Bundle b = new Bundle();
                    b.putString("actionbartitle", "Dernières réponses");
                    fragment.setArguments(b);
                    activity.pushFragments("Dernières réponses", fragment, true);
                    activity.updateSearchCount();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Erreur");
                    alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche.");
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.show();
                }
            }
        });

        Button addQuestionButton = (Button)rootView.findViewById(R.id.buttonNouvelleQuestion);
        addQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.isNetworkAvailable()) {
                    // Nothing is pushed here; the question form appears only after the task has
                    // fetched the image, or an error dialog if it fails.
                    new GetImageTask().execute();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Erreur");
                    alert.setMessage("Une connexion Internet est nécessaire pour envoyer une nouvelle question.");
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.show();
                }
            }
        });
        return rootView;
    }


    //AsyncTask to load image
    private class GetImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Steps run in AsyncTask order: onPreExecute builds the form body on the UI thread,
         * doInBackground posts it and collects the response bytes, then either onPostExecute or
         * onCancelled runs back on the UI thread, never both.
         */
        String urlCapcha = "https://www.carrieres-publiques.example/include/captcha.asp";
        /**
         * Filled only when a 200 response has been read to the end; otherwise it stays null.
         */
        byte[] byteArray;

        String postData;

        @Override
        protected void onPreExecute() {
            progressBar.setActivated(true);
            progressBar.setVisibility(View.VISIBLE);

            // The current time is formatted in GMT with an English locale, so day and month names
            // don't follow the device language; the result has the shape EEE, dd MMM yyyy HH:mm:ss
            // GMT.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
            df1.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = df1.format(c.getTime()) + " GMT";

            // replaceEscape encodes only spaces, so the comma and colons in the timestamp are sent
            // unchanged.
            postData = "x=" + replaceEscape(date);
        }

        @Override
        protected Void doInBackground(Void... params) {

            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();

            byte[] outputInBytes;
            try {
                // The timestamp is plain ASCII, so its UTF-8 byte count equals its character
                // count, and that count is what goes into Content-Length.
                outputInBytes = postData.getBytes("UTF-8");

                URL url = new URL(urlCapcha);
                HttpURLConnection conn= (HttpURLConnection)url.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Both headers carry the session cookie kept by the activity, so the request is
                // made within the activity's current session.
                conn.setRequestProperty( "Set-Cookie", activity.getSessionCookie() );
                conn.setRequestProperty("Cookie", activity.getSessionCookie());

                conn.setRequestProperty("Content-Length", "" + Integer.toString(outputInBytes.length));
                conn.setDoOutput(true);

                // The body has to be written before getResponseCode, which completes the request
                // and waits for the status line.
                OutputStream os = conn.getOutputStream();

                os.write(outputInBytes);
                os.close();

                int responseCode = conn.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();

                    // Reads one byte at a time until read returns -1 at end of stream, copying
                    // each into the in-memory buffer.
                    int c;
                    while(true) {
                        c = in.read();
                        if(c == -1) {
                            break;
                        }
                        byteArrayOut.write(c);
                    }
                    in.close();
                    conn.disconnect();
                } else {
                    //error
                    cancel(false);
                    return null;
                }

                byteArray = byteArrayOut.toByteArray();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure is handled like a bad status: the task is cancelled, so the user
                // gets the error dialog instead of the question form.
                cancel(false);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setActivated(false);
            progressBar.setVisibility(View.GONE);

            // The downloaded bytes reach the question form through its arguments under the
            // bytescapcha key.
            Bundle b = new Bundle();
            b.putByteArray("bytescapcha", byteArray);

            Fragment fragment = new FAQNouvelleQuestionFragment();
            fragment.setArguments(b);
            activity.pushFragments("FAQ - Nouvelle question", fragment, true);
            super.onPostExecute(result);
        }

        // If cancelled
        @Override
        protected void onCancelled() {
            // Hides the progress bar and asks for an Internet connection; no screen is pushed on
            // this path.
            super.onCancelled();
            progressBar.setActivated(false);
            progressBar.setVisibility(View.GONE);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("Erreur");
            alert.setMessage("Une connexion Internet est nécessaire pour pouvoir répondre à cette question.");
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.show();
        }

        /**
         * Replaces each space with %20 and copies every other character unchanged, so the output
         * grows by two characters per space; for example "a b c" becomes "a%20b%20c".
         */
        private String replaceEscape(String str) {
            StringBuffer buffer = new StringBuffer("");

            for(int i = 0; i < str.length(); i++) {
                if(str.charAt(i) == ' ') {
                    buffer.append("%20");
                } else {
                    buffer.append(str.charAt(i));
                }
            }
            return buffer.toString();
        }
    }

}
