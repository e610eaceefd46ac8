package com.bravilor.fragment.faq;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.IReloadableList;
import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.constants.AppConstants;
import com.bravilor.form.FAQRechercheForm;
import com.bravilor.objects.FAQQuestion;
import com.bravilor.parser.FAQParser;
import com.bravilor.utils.AppUtilities;
import com.bravilor.utils.HTMLDecoder;
import com.bravilor.utils.StringUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FAQListeQuestionsFragment extends Fragment implements IReloadableList {

	FrameLayout cellLoading;				//cellule qui indique que l'on est en train de charger les questions
	ListView listeQuestionsFAQ;
	FAQRechercheForm form;
	private boolean isLoading;				//boolean indiquant si l'on est actuellement en train de charger les questions
	private boolean currentlyHavingConnexionProblem;				//boolean indiquant si l'on rencontre actuellement un problème de connexion
	MyAdapter adapter;
	private int currentPage;				//page courante que l'on est en train de charger
	private int pageCount;					//nombre de pages au total dont on récupère les questions
	private boolean hasLoadedPageCount;		//booléen indiquant si l'on a déjà récupéré le nombre de pages au total
	List<FAQQuestion> questions;			//liste des questions que l'on a chargé	
	StringBuffer stringBuffer;
	String urlToLoad;
	MainActivity activity;
	StringBuffer urlBuffer;					// buffer qui va contenir l'url chargée
	
	public FAQListeQuestionsFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_liste_questions_faq, container, false);
		
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("actionbartitle"));
		
		activity = (MainActivity) getActivity();
		form = (FAQRechercheForm) getArguments().getSerializable("form");
		
		
		
		
		
		
		// set des objets graphiques
		listeQuestionsFAQ = (ListView) rootView.findViewById(R.id.listeQuestionsFAQ);
		cellLoading = (FrameLayout) rootView.findViewById(R.id.cell_loading);
		
		
		listeQuestionsFAQ.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				// Loading starts when three rows or fewer remain below the visible ones. The
				// footer row counts as one of them.
				if(!isLoading && (totalItemCount - visibleItemCount - firstVisibleItem <= 3) && questions != null ) {
					load();
				}
				
			}
			
		});
		
		
		//click listener des questions
		listeQuestionsFAQ.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position check skips the spinner or error footer, which sits at index
				// size(). The size check ignores taps on the "no question" row.
				if (questions.size()>0 && position != questions.size())	{
					//creation du fragment d'affichage des réponses de la question
					Fragment fragment = new FAQQuestionAnswersFragment();
					
					//creation des parametres du fragment :
					Bundle args = new Bundle();
					
					// question : On envoie l'objet de la classe FAQQuestion dans le fragment d'affichage des réponses
					args.putSerializable("question", questions.get(position));
					fragment.setArguments(args);

					activity.pushFragments("Question", fragment, true);
				}
			}
		});

		// chargement des données :
		if(questions != null) {
			listeQuestionsFAQ.setVisibility(View.VISIBLE);
			cellLoading.setVisibility(View.GONE);
			// A non-null list means the fragment's view is being recreated, for example when
			// coming back from an answers screen. The loaded questions are shown directly, with no
			// reload and no fade-in. The resource ids passed here are not used by getView, which
			// inflates its own layouts.
			adapter = new MyAdapter(activity, R.layout.liste_offres_cell, R.id.listeOffres, questions);
			listeQuestionsFAQ.setAdapter(adapter);
		} else {
			questions = new ArrayList<FAQQuestion>();
			
			// set des valeurs
			isLoading = true;
			currentlyHavingConnexionProblem = false;
			currentPage = 1;
			pageCount = 1;
			hasLoadedPageCount = false;
			
			createGUI();
			load();
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Trouve l'URL de la recherche
	 * @return l'URL demandée
	 */
	private String findUrl() {
		StringBuffer url;
		// The URL is chosen by comparing the action bar title text. Any other title builds a
		// search URL from the form.
		if(getArguments().getString("actionbartitle").equals("Dernières questions")) {
			url = new StringBuffer("http://www.jobboard.example/esp_candidats/GrilleIndiciaire/get_FAQ.asp?orderBy=sugId&maxQuestion=10");
		} else if (getArguments().getString("actionbartitle").equals("Dernières réponses")) {
			url = new StringBuffer("http://www.jobboard.example/esp_candidats/GrilleIndiciaire/get_FAQ.asp?maxQuestion=10");
		} else {
			
			url = new StringBuffer("http://www.jobboard.example/esp_candidats/GrilleIndiciaire/get_FAQ.asp?maxQuestion=10");
			
			if(!form.getMotsCles().equals(""))
				url.append("&keywords=" + StringUtilities.setWordsInURL(form.getMotsCles()));
			if(form.getFonctionPublique() != null && !form.getFonctionPublique().equals("") ) {
				if( AppUtilities.getIndexOfString(AppConstants.LISTE_FONCTIONS_PUBLIQUES, form.getFonctionPublique()) == 1)
					url.append("&foncCode=TERR");
				else if( AppUtilities.getIndexOfString(AppConstants.LISTE_FONCTIONS_PUBLIQUES, form.getFonctionPublique()) == 2)
					url.append("&foncCode=HOSP");
				else if( AppUtilities.getIndexOfString(AppConstants.LISTE_FONCTIONS_PUBLIQUES, form.getFonctionPublique()) == 3)
					url.append("&foncCode=ETAT");
			}
			// This maps the index of the chosen entry in LISTE_CATEGORIES_FAQ to the qualId sent
			// to the server. For example, index 2 sends qualId=5.
			int [] categories = {0,14,5,11,10,7,1,9,3,8,12,17,2,13,16,15};
			if(!form.getCategorie().equals("Toutes")) {
				url.append("&qualId="+ categories[AppUtilities.getIndexOfString(AppConstants.LISTE_CATEGORIES_FAQ, form.getCategorie())]);
			}
		
		}
		return url.toString();
	}
	
	/**
	 * Crée les objets graphiques
	 */
	public void createGUI() {
		adapter = new MyAdapter(activity, R.layout.cell_faq, R.id.listeQuestionsFAQ, questions);
		listeQuestionsFAQ.setAdapter(adapter);
	}

	/**
	 * Charge les questions
	 */
	@Override
	public void load() {
		urlToLoad = findUrl();
		
		// plus aucune page à charger
		if((pageCount == -1) || currentPage > pageCount)
			return;
		else {
			isLoading = true;
			// création de l'URL à charger :
			urlBuffer = new StringBuffer();
			
			// findUrl always returns a URL containing "?", so page 2 gives
			// "...maxQuestion=10&page=2". In the other branch, everything after the last "page="
			// is replaced by the page number.
			if(!urlToLoad.contains("page=")) {
				// si l'on doit ajouter la page à la fin de l'URL
				urlBuffer.append(urlToLoad);
				
				if (urlToLoad.contains("?"))
					urlBuffer.append("&page=" + currentPage);
				else
					urlBuffer.append("?page=" + currentPage);
			} else {
				// si l'on doit remplacer la page déjà présente à la fin de l'URL
				urlBuffer.append(urlToLoad.substring(0, urlToLoad.lastIndexOf("page=") + 5));
				urlBuffer.append(currentPage);
			}
		}
		
		if(activity.isNetworkAvailable()) {
			new GetXMLTask().execute(urlBuffer.toString());	    
		} else {
			cancelledLoading();
		}
	}
	
	/**
	 * Signale un problème de connexion et arrête le chargement
	 */
	private void cancelledLoading() {
		// The error flag makes getCount add the error row. Clearing isLoading lets a later scroll
		// call load again to retry the same page.
		currentlyHavingConnexionProblem = true;
		isLoading=false;
		adapter.notifyDataSetChanged();
		// a first page that fails shows the list, with its error row, in place of the loading cell
		listeQuestionsFAQ.setVisibility(View.VISIBLE);
		cellLoading.setVisibility(View.GONE);
	}

	private class GetXMLTask extends AsyncTask<String, Void, Void> {
		
		FAQParser parser;

		@Override
		protected void onPreExecute() {
			parser = new FAQParser();
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			// The response goes into a field shared with onPostExecute, so only one task should
			// run at a time. The isLoading flag is what keeps load from starting another.
			stringBuffer = new StringBuffer();
			URL recherche;
			
			try {
				recherche = new URL(urls[0]);
				try (BufferedReader in = new BufferedReader(new InputStreamReader(recherche.openStream(),"UTF-8"))) {
					String temp;
					while ((temp = in.readLine()) != null) {
						stringBuffer.append(temp + "\n");
					}
				}
				
			}catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
				cancel(false);
			}
			return null;
		}
		
		// A failed download ends here instead of in onPostExecute: the error row.
		@Override
		protected void onCancelled() {
			cancelledLoading();
		}

		@Override
		protected void onPostExecute(Void result) {
			
			currentlyHavingConnexionProblem = false;
			parser.getElements(stringBuffer.toString());		    
			questions.addAll(parser.getQuestions());
			
			// détermine si c'est la première page, nous permettant de récupérer le nombre de pages à charger au total
			if(pageCount == 1 && !hasLoadedPageCount) {
				// pageCount is read from the parser only once, after the first page has been
				// parsed. Later pages never change it.
				pageCount = parser.getPageCount();
				hasLoadedPageCount = true;
			}
			
			// After page 3 of 3, currentPage becomes 4 and isLoading stays true, so onScroll stops
			// calling load. When pageCount is 1, isLoading is cleared, and the next load() returns
			// at once because 2 > 1.
			currentPage++;
			
			// l'on a fini de charger
			if(	currentPage <= pageCount || 
				(currentPage == pageCount && !hasLoadedPageCount) ||
				pageCount == 1) {
			   isLoading = false;
			}
			
			
			adapter.notifyDataSetChanged();
			
			// si l'ancienne ListView est cachée (autrement dit, si l'on ait juste entrain de charger les données pour la première fois)
			if(listeQuestionsFAQ.getVisibility() == View.GONE) {
				// The fade only happens on the first load, while the list is still GONE. The list
				// becomes VISIBLE only when its fade ends.
				cellLoading.animate().alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							cellLoading.setVisibility(View.GONE);
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}
					});
			
				listeQuestionsFAQ.animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						listeQuestionsFAQ.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
				});
			}
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled(Void result) {
			cancelledLoading();
		};
		
		
	}
	
	/** Adapter gérant l'affichage des questions (gère aussi les cellules de chargement et d'erreur de connexion) */
	private class MyAdapter extends ArrayAdapter<FAQQuestion> {
		
		List<FAQQuestion> listeQuestions;
		
		public MyAdapter(Context context, int resource, int textViewResourceId, List<FAQQuestion> objects) {
			super(context, resource, textViewResourceId, objects);
			this.listeQuestions = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			View rowView;
			
			// The footer row only exists at index size(), and only when getCount has added it.
			if(isLoading && position == listeQuestions.size()) {		//si les questions sont en cours de chargement, on affiche une cellule de chargement
				rowView = inflater.inflate(R.layout.cell_spinner, parent, false);
			} else if(currentlyHavingConnexionProblem && position == listeQuestions.size()) { 	//si il y a un problème de connexion, on affiche une cellule de problème de connexion
				rowView = inflater.inflate(R.layout.cell_network_error, parent, false);
			} else if (listeQuestions.size() > 0) {

				rowView = inflater.inflate(R.layout.cell_faq, parent, false);
				
				((TextView) rowView.findViewById(R.id.titre)).setText(HTMLDecoder.decodeStringFromHTML(listeQuestions.get(position).getTitre().toUpperCase(Locale.FRENCH)));
				((TextView) rowView.findViewById(R.id.category)).setText(StringUtilities.capitalizeFirst(listeQuestions.get(position).getCategory()));
				((TextView) rowView.findViewById(R.id.contenu)).setText(StringUtilities.capitalizeFirst(HTMLDecoder.decodeStringFromHTML(listeQuestions.get(position).getContenu()).trim()));
				// The hint text depends on the number of answers: 0, 1, or more than one.
				if(listeQuestions.get(position).getReponses().size() == 0)
					((TextView) rowView.findViewById(R.id.nbReponses)).setText("Aucune réponse pour l\'instant.");
				else if (listeQuestions.get(position).getReponses().size() == 1)
					((TextView) rowView.findViewById(R.id.nbReponses)).setText("Voir la réponse ou ajouter la vôtre.");
				else 
					((TextView) rowView.findViewById(R.id.nbReponses)).setText("Voir les " + listeQuestions.get(position).getReponses().size() + " réponses ou ajouter la vôtre.");
								
				
			} else {
				rowView = inflater.inflate(R.layout.cell_no_corresponding_question, parent, false);
			}
			
			return rowView;
		}
		
		@Override
		public int getCount() {
			// The list shows one extra footer row at index size() while pages remain to load or
			// after a connection failure: a spinner or an error cell. With no questions and
			// nothing pending, it shows a single "no question" row. For example, 10 questions with
			// page 2 of 3 loading gives 11 rows.
			return ((isLoading && (currentPage <= pageCount || (currentPage == pageCount && !hasLoadedPageCount)))||
					currentlyHavingConnexionProblem) ? (listeQuestions.size()+1) :
					
						(listeQuestions.size() == 0) ? 1 : listeQuestions.size();
			
		}
	}
}
