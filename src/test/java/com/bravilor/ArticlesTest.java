package com.bravilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.fragment.ListeLoadCriteresFragment;
import com.bravilor.fragment.articlesterritoriaux.ArticleTerritorialFragment;
import com.bravilor.fragment.articlesterritoriaux.ArticlesTerritoriauxFragment;
import com.bravilor.fragment.articlesterritoriaux.ListeArticlesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 17: the expert articles, from the drawer to an article's page, against the local site. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
	private MainActivity activity;

	@Before
	public void expertArticles() throws Exception {
		LocalSite.start();
		activity = Screens.launch();
		network(activity, true);
		Screens.open(activity, 7);
	}

	@Test
	public void themeFromTheServerThenPagedListWithImagesThenArticle() {
		((ListView) view(R.id.listView1)).performItemClick(null, 0, 0);
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof ListeLoadCriteresFragment);
		assertEquals("Thèmes courants", activity.getSupportActionBar().getTitle());
		ListView themes = list(R.id.listeCriteres);
		assertEquals("Tous les thèmes|Economie et travail|Fonction publique|La vie des collectivités territoriales|"
				+ "Nouvelles technologies et ingénierie|Santé et sécurité|", rows(themes));
		themes.performItemClick(null, 2, 2);
		Screens.idle();
		assertEquals("Thème|Fonction publique|", rows((ListView) view(R.id.listView1)));

		ListView list = results(R.id.buttonRecherche);
		assertEquals("Résultats de recherche", activity.getSupportActionBar().getTitle());
		// Theme 5, newest first, 10 a page; the second page comes while scrolling, then no more rows.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Le protocole PPCR : ce qui change pour les carrières|2017-06-12 | Avis d'expert|Fonction publique|", row(list, 0));
		assertTrue(row(list, 1).contains("|2017-05-30 | Communiqué de presse|"));
		list.setSelection(9);
		Screens.waitFor(() -> list.getAdapter().getCount() == 12);
		assertTrue(row(list, 11).startsWith("L'entretien professionnel annuel|"));
		// Each image from the site, squared to 95 px; article 111 has none and keeps the app's logo.
		ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.imageView);
		ImageView none = list.getAdapter().getView(10, null, list).findViewById(R.id.imageView);
		Screens.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 95);
		assertEquals(R.drawable.littlelogohd, shadowOf(none.getDrawable()).getCreatedFromResId());

		list.performItemClick(null, 2, 2);
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof ArticleTerritorialFragment);
		WebView web = (WebView) view(R.id.webViewWebFragment);
		Screens.waitFor(() -> web.getVisibility() == View.VISIBLE);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Sujet : <b>Le télétravail dans la fonction publique</b><br/>Date : <b>2017-05-18</b>"
				+ "<br/>Auteur : <b>Marc Lefebvre</b><br/>Thème : <b>Fonction publique</b>"));
		assertTrue(page, page.contains("<b>Avis d'expert</b>") && page.contains("jusqu'à trois jours par semaine"));
		back();
		assertEquals("Résultats de recherche", activity.getSupportActionBar().getTitle());
		assertEquals(12, list(R.id.listeArticles).getAdapter().getCount());
	}

	@Test
	public void mostReadOverKeywordsOverAllArticles() {
		((EditText) view(R.id.editText1)).setText("télétravail");
		ListView list = results(R.id.buttonRecherche);
		// A single page: scrolling to its end loads nothing more.
		list.setSelection(1);
		pause(1000);
		assertEquals("Le télétravail dans la fonction publique|Les outils numériques du télétravail|", texts(list, R.id.libelle_titre, 3));
		back();
		// The keywords stay typed: "les plus consultés" ignores them.
		assertEquals("Le télétravail dans la fonction publique|Retraite CNRACL : calculer sa pension|",
				texts(results(R.id.buttonPlusConsultes), R.id.libelle_titre, 2));
		back();
		view(R.id.buttonRemiseZero).performClick();
		assertEquals("", ((EditText) view(R.id.editText1)).getText().toString());
		assertEquals("Le protocole PPCR : ce qui change pour les carrières|Les nouvelles intercommunalités|",
				texts(results(R.id.buttonRecherche), R.id.libelle_titre, 2));
	}

	@Test
	public void noNetworkNoResultAndALostConnectionWhilePaging() {
		network(activity, false);
		view(R.id.buttonRecherche).performClick();
		Screens.idle();
		assertEquals("Une connexion Internet est nécessaire pour effectuer la recherche.", alert());
		assertTrue(Screens.current(activity) instanceof ArticlesTerritoriauxFragment);

		network(activity, true);
		((EditText) view(R.id.editText1)).setText("xyz");
		ListView list = results(R.id.buttonRecherche);
		assertEquals("Aucun article ne correspond à votre recherche.|", rows(list));
		list.performItemClick(null, 0, 0);
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof ListeArticlesFragment);
		back();

		view(R.id.buttonRemiseZero).performClick();
		ListView all = results(R.id.buttonRecherche);
		network(activity, false);
		all.performItemClick(null, 0, 0);
		Screens.idle();
		assertEquals("Une connexion Internet est nécessaire pour consulter cet article.", alert());
		all.setSelection(9);
		Screens.idle();
		assertEquals("Problème de connexion. Faites défiler pour réessayer.|", row(all, 10));
		network(activity, true);
		all.setSelection(10);
		Screens.waitFor(() -> all.getAdapter().getCount() == 20);
		assertTrue(row(all, 10).startsWith("Préparer le budget d'une petite commune|"));
	}

	private View view(int id) {
		return Screens.current(activity).getView().findViewById(id);
	}

	/** The current screen's list, once its fade-in has shown it. */
	private ListView list(int id) {
		ListView list = (ListView) view(id);
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** Taps a search button: the list of articles, once shown. */
	private ListView results(int button) {
		view(button).performClick();
		Screens.idle();
		return list(R.id.listeArticles);
	}

	private void back() {
		activity.onBackPressed();
		Screens.idle();
	}

	/** The texts of one view in the first rows (while the list has them), each followed by "|". */
	static String texts(ListView list, int id, int rows) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < Math.min(rows, list.getAdapter().getCount()); i++)
			s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()).append('|');
		return s.toString();
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Runs the main looper for that long in real time (for work that should not come). */
	static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		Screens.waitFor(() -> System.currentTimeMillis() > end);
	}

	static String rows(ListView list) {
		return rows(list, 0, list.getAdapter().getCount());
	}

	static String rows(ListView list, int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < to; i++)
			s.append(row(list, i));
		return s.toString();
	}

	/** The texts a row shows, each followed by "|". */
	static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list));
	}

	private static String text(View view) {
		StringBuilder s = new StringBuilder();
		if (view instanceof TextView)
			s.append(((TextView) view).getText()).append('|');
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s.append(text(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}

	/** Networks named as Android names them (Robolectric's have no type name), connected or not. */
	static void network(MainActivity activity, boolean connected) {
		for (NetworkInfo info : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(info).setConnectionStatus(connected);
		}
	}
}
