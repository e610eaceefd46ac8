/*
 * Shows a one-second launcher screen on a fresh start, then the main layout with a navigation
 * drawer whose selections swap fragments into a container. Each swap is pushed onto a stack of
 * title and fragment pairs, and back navigation pops that stack; when only one entry is left, the
 * task is sent to the background instead. Entering the main layout starts a background request
 * that fetches a session cookie from the server and stores it for later use. The activity also
 * holds, through getters and setters, the form objects, login state and account data, counts
 * searches in shared preferences to offer a rating prompt, and builds an analytics tracker on
 * request.
 */
package com.bravilor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravilor.form.FAQNouvelleQuestionForm;
import com.bravilor.form.FAQRechercheForm;
import com.bravilor.form.LoginForm;
import com.bravilor.form.RechercheArticlesTerritoriauxForm;
import com.bravilor.form.RechercheCollectivitesForm;
import com.bravilor.form.RechercheEcolesFormationsForm;
import com.bravilor.form.RechercheOffresForm;
import com.bravilor.form.SimulateurSalaireForm;
import com.bravilor.fragment.annuairecollectivites.AnnuaireCollectivitesFragment;
import com.bravilor.fragment.annuaireformations.AnnuaireFormationsFragment;
import com.bravilor.fragment.articlesterritoriaux.ArticlesTerritoriauxFragment;
import com.bravilor.fragment.contact.ContactFragment;
import com.bravilor.fragment.faq.FAQFragment;
import com.bravilor.fragment.grillesindiciaires.RechercheGrillesIndiciairesFragment;
import com.bravilor.fragment.login.MonCompteFragment;
import com.bravilor.fragment.offres.RechercheOffresFragment;
import com.bravilor.fragment.reseauxsociaux.ReseauxSociauxFragment;
import com.bravilor.fragment.simulateursalaire.SimulateurSalaireFragment;
import com.bravilor.objects.AccountData;
import com.bravilor.objects.FragmentTitle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends ActionBarActivity 
	implements NavigationDrawerFragment.NavigationDrawerCallbacks 
{
	/**
	 * Stored search count at which updateSearchCount shows the rating prompt. Searching never
	 * raises the count past this value, and the Oui and Non merci buttons store one more than it
	 * (12) so the prompt does not return.
	 */
	private static final int NUMBER_OF_SEARCHES_BEFORE_POPUP = 11;
	/**
	 * Holds the "name=value" text of the ASPSESSIONID cookie found by GetSessionCookieTask. It is
	 * null until that task finishes, and stays null if the task finds no cookie or fails.
	 */
	private String sessionCookie;

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For usage in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    
    /**
     * Every screen shown through pushFragments, in order, with its title. The top entry is the
     * screen on display, and onBackPressed pops it to restore the one below. Only onBackPressed
     * removes entries, so drawer selections pile up.
     */
    private Stack<FragmentTitle> fragmentStack = new Stack<FragmentTitle>();
    
    //Variables relatives au compte utilisateur
    private String login="";
    private String pwd="";
    /**
     * Login state as set by callers through setConnected; false until then.
     */
    private boolean isConnected=false;
    

    //Variables relatives à la recherche d'offres
    private RechercheOffresForm recherchesOffresForm;
   
    //Variables relatives à la recherche de collectivites
    private RechercheCollectivitesForm rechercheCollectivitesForm;
    
    //Variables relatives à la recherche d'articles territoriaux
    private RechercheArticlesTerritoriauxForm rechercheArticlesTerritoriauxForm;
    
    //Variables relatives à la recherche d'ecoles de formations
    private RechercheEcolesFormationsForm rechercheEcolesFormationsForm;
    
    //Variables relatives à la recherche de questions FAQ
    private FAQRechercheForm rechercheFAQForm;
        
    //Variables relatives au formulaire de connexion
    private LoginForm loginForm;
        
    //Variables relatives à l'ajout d'une nouvelle question dans la FAQ
    private FAQNouvelleQuestionForm nouvelleQuestionFAQForm;
    
    //Variables relatives à l'objet AccountData
    private AccountData accountData;
    
    private SimulateurSalaireForm simulateurSalaireForm;
    
    /**
     * Creates one empty instance of each form and of the account data up front, so the getters
     * return objects before any screen has filled them.
     */
    public MainActivity(){
    	this.recherchesOffresForm = new RechercheOffresForm();
		this.loginForm = new LoginForm();
		this.rechercheCollectivitesForm = new RechercheCollectivitesForm();
		this.rechercheArticlesTerritoriauxForm = new RechercheArticlesTerritoriauxForm();
		this.rechercheEcolesFormationsForm = new RechercheEcolesFormationsForm();
		this.rechercheFAQForm = new FAQRechercheForm();
		this.setNouvelleQuestionFAQForm(new FAQNouvelleQuestionForm());
		this.accountData = new AccountData();
		this.simulateurSalaireForm = new SimulateurSalaireForm();
    }

    /**
     * 
     * Permet de récupérer la valeur de sessionCookie
     * @return String
     */
    public String getSessionCookie() {
		return sessionCookie;
	}

	/**
	 * Permet d'initialiser la variable sessionCookie
	 * @param sessionCookie String
	 */
	public void setSessionCookie(String sessionCookie) {
		this.sessionCookie = sessionCookie;
	}

	/**
	 * On a fresh start, the launcher layout is shown with the action bar hidden, and afterLaunch
	 * runs one second later through a Handler. When the activity is recreated with saved state,
	 * afterLaunch runs at once and the splash is skipped.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
          Bundle extras = new Bundle();
          getSupportActionBar().hide();
          setContentView(R.layout.activity_launcher);
          this.onSaveInstanceState(extras);
          // Splash: the main screen comes after the launcher layout has shown for a second
          new Handler().postDelayed(new Runnable() {
            public void run() { afterLaunch(); }
          }, 1000);
        } else {
          afterLaunch();
        }
    }

	/**
	 * Shows the action bar again, switches to the main layout, starts the cookie request and wires
	 * up the drawer. The drawer fragment is looked up by id in activity_main, so that lookup must
	 * come after setContentView.
	 */
	public void afterLaunch() {
		getSupportActionBar().show();
		setContentView(R.layout.activity_main);

		// The request runs in the background, and sessionCookie is only set in onPostExecute, so
		// anything reading it right after this line still sees null.
		new GetSessionCookieTask().execute();
		
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Starts from the activity title, which restoreActionBar shows until a drawer item is
        // picked.
        mTitle = getTitle();
        
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
	}

    /**
     * Maps a drawer position to a new fragment and title; for example, position 3 gives
     * SimulateurSalaireFragment with the simulator title. Positions outside 0 to 9 fall back to
     * the job search fragment under the generic search title. Each call builds a fresh fragment
     * and pushes it without animation, so picking the same item twice stacks two entries.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Fragment fragment;
        switch (position) {
        	case 0: //My Account Fragment
        		fragment = new MonCompteFragment();
        		mTitle = getString(R.string.title_sectionMonCompte);
        		break;
        	case 1: //Job Search Fragment
        		fragment = new RechercheOffresFragment();
        		mTitle = getString(R.string.title_sectionRechercheEmploi);
        		break;
        	case 2: //Pay Scale Grid Fragment
        		fragment = new RechercheGrillesIndiciairesFragment();
        		mTitle = getString(R.string.title_sectionGrillesIndiciaires);
        		break;
        	case 3: //Salary Simulator Fragment
        		fragment = new SimulateurSalaireFragment();
        		mTitle = getString(R.string.title_sectionSimulateurSalaire);
        		break;
        	case 4: //FAQ Fragment
        		fragment = new FAQFragment();
        		mTitle = getString(R.string.title_sectionFAQ);
        		break;
        	case 5: //Collectivities Directory Fragment
        		fragment = new AnnuaireCollectivitesFragment();
        		mTitle = getString(R.string.title_sectionAnnuaireCollectivites);
        		break;
        	case 6: //School Directory Fragment
        		fragment = new AnnuaireFormationsFragment();
        		mTitle = getString(R.string.title_sectionAnnuaireFormations);
        		break;  
        	case 7: //Regional Article Fragment
        		fragment = new ArticlesTerritoriauxFragment();
        		mTitle = getString(R.string.title_sectionArticlesTerritoriaux);
        		break;
        	case 8: //Contact Fragment
        		fragment = new ContactFragment();
        		mTitle = getString(R.string.title_sectionContact);
        		break;
        	case 9: //Social Networks Fragment
        		fragment = new ReseauxSociauxFragment();
        		mTitle = getString(R.string.title_sectionReseauxSociaux);
        		break;
        	default:
        		fragment = new RechercheOffresFragment();
        		mTitle = getString(R.string.title_sectionRecherche);
        		break;
        }

        pushFragments(mTitle.toString(), fragment, false);
    }

    /**
     * Resets the action bar to standard navigation mode and shows mTitle, the title of the last
     * drawer selection.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }
    
    /**
     * With two or more entries, drops the top entry and shows the one below, sliding in from the
     * left, with its saved title. With one or none, super.onBackPressed is not called; the task is
     * asked to move to the background instead, so the activity and its stack are kept.
     */
    @Override
    public void onBackPressed() {

        if (fragmentStack.size() >= 2) {

            FragmentManager fm = getSupportFragmentManager();

            // Popping first makes lastElement() the screen to return to. For example, the stack
            // [MonCompte, Offres] becomes [MonCompte], and MonCompte's fragment and title are
            // shown.
            fragmentStack.pop();

            fm.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.container, fragmentStack.lastElement().getFragment()).commit();
            ActionBar ab = getSupportActionBar();
            ab.setTitle(fragmentStack.lastElement().getTitle());

        } else {
            this.moveTaskToBack(false);
        }
    }


    /**
     * Records the fragment under its title on the stack, then replaces the container's content and
     * sets the action bar title to tag. When shouldAnimate is true, the new fragment slides in
     * from the right, the mirror of the back animation. Transactions are never added to the
     * fragment manager's back stack, so back navigation depends entirely on fragmentStack.
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate){
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentStack.push(new FragmentTitle(tag, fragment));

        if (shouldAnimate == true) {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.container, fragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }

        ActionBar ab = getSupportActionBar();
        ab.setTitle(tag);
    }
    
    /**
     * Posts to the session endpoint off the main thread and returns the "name=value" text of an
     * ASPSESSIONID cookie the client received. onPostExecute then stores that value on the main
     * thread via setSessionCookie.
     */
    private class GetSessionCookieTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The result stays null on a non-200 status, on a protocol or I/O error, or when no
			// cookie matches, and that null is then stored.
			String cookie = null;
	        try {
	        	
		        HttpClient httpClient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost("http://www.jobs-portal.example/getcookiesession.asp");
		        HttpResponse response = httpClient.execute(httppost);
		
		        StatusLine statusLine = response.getStatusLine();
		        int statusCode = statusLine.getStatusCode();
		
		        // Only a 200 response is searched for cookies. The cookie store is reached by
		        // casting to AbstractHttpClient, which DefaultHttpClient extends.
		        if (statusCode == HttpStatus.SC_OK) {
		        	
		        	// get and look for session data in a cookie jar
		            CookieStore cookiejar= ((AbstractHttpClient) httpClient).getCookieStore();
		            List<Cookie> cookies= cookiejar.getCookies(); 
		            // When several cookies start with ASPSESSIONID and pass the test, the last one
		            // in the list is kept.
		            for (Cookie c: cookies) {
		                if ((c.getName().startsWith("ASPSESSIONID")) && (!c.getValue().equals(sessionCookie)))
		                	cookie = c.getName()+"="+c.getValue();
		            }
		        }
		        // Releases the client's connections once the response has been handled.
		        httpClient.getConnectionManager().shutdown();
		
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
	        return cookie;
		}

		/**
		 * Runs on the main thread and overwrites any earlier sessionCookie, even with null.
		 */
		@Override
		protected void onPostExecute(String result) {
			setSessionCookie(result);
			super.onPostExecute(result);
		}
    	
    }
    
    /**
     * Returns true when any network whose type name is WIFI or MOBILE, in any letter case, reports
     * connected. Networks with any other type name are ignored.
     */
    public boolean isNetworkAvailable() {
	    boolean have_WIFI = false;
	    boolean have_MobileData = false;

	    ConnectivityManager connectivityManager = 
	            (ConnectivityManager) 
	            this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] networkInfoAll = connectivityManager.getAllNetworkInfo();
	    for (NetworkInfo netInfo : networkInfoAll) {
	        if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
	            if (netInfo.isConnected())
	                have_WIFI = true;
	        }
	        if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
	            if (netInfo.isConnected())
	                have_MobileData = true;
	        }
	    }
	    return have_WIFI || have_MobileData;
	}
    

    /**
     * Counts searches in the private MyPreferences file and asks for a rating once the stored
     * count reaches the limit. Trace: stored values 0 to 10 are each raised by one with no prompt.
     * The twelfth call reads 11, shows the dialog and leaves 11 stored. Oui or Non merci then
     * store 12, after which neither branch runs again, while Plus tard stores 0 and restarts the
     * cycle. Closing the dialog by back or an outside touch leaves 11 stored, so the next call
     * prompts again.
     */
    public void updateSearchCount(){
    	final SharedPreferences preferences = getApplicationContext().getSharedPreferences( "MyPreferences", Context.MODE_PRIVATE );
    	int currentSearches = preferences.getInt("SEARCHES_COUNT", 0);
    	if (currentSearches < NUMBER_OF_SEARCHES_BEFORE_POPUP) {
    		final SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("SEARCHES_COUNT", currentSearches + 1);
			// apply updates the in-memory preferences at once and writes to disk later, so a quick
			// following call already reads the new count.
			editor.apply();
    	}
    	// The popup is shown on the call that finds the stored count already at the limit
    	if (currentSearches == NUMBER_OF_SEARCHES_BEFORE_POPUP) {
    		AlertDialog.Builder alert = new AlertDialog.Builder( this );
    		alert.setTitle( "Merci d'utiliser Portail-Recrutement" );
    		alert.setMessage( "Voulez-vous prendre une minute pour noter l'application ?" );
    		alert.setPositiveButton( "Oui", new DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int id ){
					// Tries the market scheme first. If no activity handles it, startActivity
					// throws ActivityNotFoundException and the web store page is opened instead.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					// NO_HISTORY keeps the store screen out of the history once it is left, while
					// NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
					}
					// Reached once either store page has started, so 12 is stored even if the user
					// leaves the store without rating.
					final SharedPreferences.Editor editor2 = preferences.edit();
					editor2.putInt("SEARCHES_COUNT", NUMBER_OF_SEARCHES_BEFORE_POPUP + 1);
					editor2.apply();
					dialog.cancel();
				}
    		});
    		// Plus tard resets the count to 0 and does not call cancel; the dialog's buttons close
    		// it on their own.
    		alert.setNeutralButton( "Plus tard", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					final SharedPreferences.Editor editor2 = preferences.edit();
					editor2.putInt("SEARCHES_COUNT", 0);
					editor2.apply();
				}
			});
    		alert.setNegativeButton( "Non merci", new DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int id ){
					final SharedPreferences.Editor editor2 = preferences.edit();
					editor2.putInt("SEARCHES_COUNT", NUMBER_OF_SEARCHES_BEFORE_POPUP + 1);
					editor2.apply();
					dialog.cancel();
				}
    		});
    		alert.show();
    	}
    }

	public LoginForm getLoginForm() {
		return loginForm;
	}

	public RechercheEcolesFormationsForm getEcolesFormationsForm(){
		return this.rechercheEcolesFormationsForm;
	}

	public void setEcolesFormationsForm(RechercheEcolesFormationsForm ecolesFormationsForm){
		this.rechercheEcolesFormationsForm = ecolesFormationsForm;
	}

	public RechercheOffresForm getRecherchesOffresForm() {
		return recherchesOffresForm;
	}

	public void setRecherchesOffresForm(RechercheOffresForm recherchesOffresForm) {
		this.recherchesOffresForm = recherchesOffresForm;
	}

	public RechercheCollectivitesForm getRechercheCollectivitesForm() {
		return rechercheCollectivitesForm;
	}

	public void setRechercheCollectivitesForm(
			RechercheCollectivitesForm rechercheCollectivitesForm) {
		this.rechercheCollectivitesForm = rechercheCollectivitesForm;
	}

	public RechercheArticlesTerritoriauxForm getRechercheArticlesTerritoriauxForm() {
		return rechercheArticlesTerritoriauxForm;
	}

	public void setRechercheArticlesTerritoriauxForm(
			RechercheArticlesTerritoriauxForm rechercheArticlesTerritoriauxForm) {
		this.rechercheArticlesTerritoriauxForm = rechercheArticlesTerritoriauxForm;
	}

	public RechercheEcolesFormationsForm getRechercheEcolesFormationsForm() {
		return rechercheEcolesFormationsForm;
	}

	public void setRechercheEcolesFormationsForm(
			RechercheEcolesFormationsForm rechercheEcolesFormationsForm) {
		this.rechercheEcolesFormationsForm = rechercheEcolesFormationsForm;
	}

	public FAQRechercheForm getRechercheFAQForm() {
		return rechercheFAQForm;
	}

	public void setRechercheFAQForm(FAQRechercheForm rechercheFAQForm) {
		this.rechercheFAQForm = rechercheFAQForm;
	}

	public FAQNouvelleQuestionForm getNouvelleQuestionFAQForm() {
		return nouvelleQuestionFAQForm;
	}

	public void setNouvelleQuestionFAQForm(
			FAQNouvelleQuestionForm nouvelleQuestionFAQForm) {
		this.nouvelleQuestionFAQForm = nouvelleQuestionFAQForm;
	}

	public void setLogin(String login){
		this.login = login;
	}
	
	public void setPwd(String pwd){
		this.pwd = pwd;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public void setAccountData(AccountData accountData) {
		this.accountData = accountData;
	}
	
	public AccountData getAccountData() {
		return this.accountData;
	}
	
	public void setSimulateurSalaireForm(SimulateurSalaireForm simulateurSalaireForm) {
		this.simulateurSalaireForm = simulateurSalaireForm;
	}
	
	public SimulateurSalaireForm getSimulateurSalaireForm(){
		return this.simulateurSalaireForm;
	}

	/**
	 * newInstance puts the section number into the fragment's arguments bundle, which is kept
	 * across recreation. onCreateView inflates fragment_offres whatever that number is.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		 public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		 }

		 /**
		  * Android recreates fragments through a public no-argument constructor, so this one must
		  * stay.
		  */
		 public PlaceholderFragment() {
		 }

		 @Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		         Bundle savedInstanceState) {
		     View rootView = inflater.inflate(R.layout.fragment_offres, container, false);
		     return rootView;
		}
	}
	
    /**
     * Builds a new tracker from the analytics XML config on every call instead of reusing one, and
     * synchronized makes concurrent callers run one at a time. Any exception during setup is
     * logged and null is returned, so callers must handle a null tracker.
     */
    synchronized public Tracker getTracker() {

        GoogleAnalytics analytics;
        Tracker tracker;

        try {
            analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.analytics);
        } catch (Exception e) {
            Log.e("Error", "Failed to initialize Analytics V4");
            tracker = null;
        }
        return tracker;
    }
}
