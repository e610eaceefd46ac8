/*
 * Drives the expert-articles section of MainActivity under Robolectric against LocalSite, from the
 * search screen through the themes, the paged results and an article's page. Each test taps rows
 * and buttons through Screens, then checks fragment types, action bar titles, row texts and alert
 * messages. The list() and results() helpers gate every read of a list on that list being visible.
 * Tests that stop LocalSite or switch the network off restart the site in a finally block, so a
 * failing assertion still leaves it running for the next test. The last test calls ThemesParser
 * directly, with no screen involved.
 */
package com.bravilor;

import static com.bravilor.Screens.columnText;
import static com.bravilor.Screens.rowText;
import static com.bravilor.Screens.rowsText;
import static com.bravilor.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravilor.fragment.ListeLoadCriteresFragment;
import com.bravilor.fragment.articlesterritoriaux.ArticleTerritorialFragment;
import com.bravilor.fragment.articlesterritoriaux.ArticlesTerritoriauxFragment;
import com.bravilor.fragment.articlesterritoriaux.ListeArticlesFragment;
import com.bravilor.parser.ThemesParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The expert articles, from the drawer to an article's page, against the local site. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
	private MainActivity activity;

	/**
	 * The site is started before the launch so that the screen's first requests can reach it, and
	 * drawer entry 7 puts each test on the search screen of the articles.
	 */
	@Before
	public void expertArticles() throws Exception {
		LocalSite.start();
		activity = Screens.launch();
		Screens.open(activity, 7);
	}

	@Test
	public void themeFromTheServerThenPagedListWithImagesThenArticle() {
		// Row 0 of the search screen's criteria opens the themes list, which is loaded from the
		// site.
		Screens.tapRow(view(activity, R.id.listView1), 0);
		assertTrue(Screens.current(activity) instanceof ListeLoadCriteresFragment);
		assertEquals("Thèmes courants", activity.getSupportActionBar().getTitle());
		ListView themes = list(R.id.listeCriteres);
		// rowsText ends each row with "|"; the themes must come back in this order, with "Tous les
		// thèmes" first.
		assertEquals("Tous les thèmes|Economie et travail|Fonction publique|La vie des collectivités territoriales|"
				+ "Nouvelles technologies et ingénierie|Santé et sécurité|", rowsText(themes));
		// Choosing entry 2 returns to the search screen, whose single criterion row now shows that
		// theme.
		Screens.tapRow(themes, 2);
		assertEquals("Fonction publique|", rowsText(view(activity, R.id.listView1)));

		ListView list = results(R.id.buttonRecherche);
		assertEquals("Résultats de recherche", activity.getSupportActionBar().getTitle());
		// Theme 5, newest first, 10 a page; the second page comes while scrolling, then no more rows.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Le protocole PPCR : ce qui change pour les carrières|2017-06-12 | Avis d'expert|Fonction publique|", rowText(list, 0));
		assertTrue(rowText(list, 1).contains("|2017-05-30 | Communiqué de presse|"));
		// The list must grow from 10 to 12 rows, which are the two rows of page two; row 11 is
		// then the last article of the theme.
		Screens.scrollToEnd(list, 12);
		assertTrue(rowText(list, 11).startsWith("L'entretien professionnel annuel|"));
		// Each image from the site, squared to 95 px; article 111 has none and keeps the app's logo.
		ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.imageView);
		ImageView none = list.getAdapter().getView(10, null, list).findViewById(R.id.imageView);
		// The image arrives asynchronously, so the wait is for a bitmap already scaled to 95 px
		// wide, not for any drawable at all.
		Screens.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 95);
		assertEquals(R.drawable.littlelogohd, shadowOf(none.getDrawable()).getCreatedFromResId());

		// Row 2 is the article whose header the page checks below.
		Screens.tapRow(list, 2);
		assertTrue(Screens.current(activity) instanceof ArticleTerritorialFragment);
		WebView web = view(activity, R.id.webViewWebFragment);
		Screens.waitFor(() -> web.getVisibility() == View.VISIBLE);
		// The article is rendered from HTML given to loadDataWithBaseURL, so the shadow's last
		// data holds the whole page; passing it as the message prints it when an assertion fails.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Sujet : <b>Le télétravail dans la fonction publique</b><br/>Date : <b>2017-05-18</b>"
				+ "<br/>Auteur : <b>Marc Lefebvre</b><br/>Thème : <b>Fonction publique</b>"));
		assertTrue(page, page.contains("<b>Avis d'expert</b>") && page.contains("jusqu'à trois jours par semaine"));
		// Back to the results, both pages are still there: 12 rows and not a fresh first page of
		// 10.
		Screens.back(activity, 1);
		assertEquals("Résultats de recherche", activity.getSupportActionBar().getTitle());
		assertEquals(12, list(R.id.listeArticles).getAdapter().getCount());
	}

	@Test
	public void mostReadOverKeywordsOverAllArticles() {
		((EditText) view(activity, R.id.editText1)).setText("télétravail");
		ListView list = results(R.id.buttonRecherche);
		// A single page: scrolling to its end loads nothing more.
		list.setSelection(1);
		Screens.pause(1000);
		assertEquals("Le télétravail dans la fonction publique|Les outils numériques du télétravail|", columnText(list, R.id.libelle_titre, 3));
		Screens.back(activity, 1);
		// The keywords stay typed: "les plus consultés" ignores them.
		assertEquals("Le télétravail dans la fonction publique|Retraite CNRACL : calculer sa pension|",
				columnText(results(R.id.buttonPlusConsultes), R.id.libelle_titre, 2));
		Screens.back(activity, 1);
		// Reset empties the keyword field, and a search with no keywords lists all articles newest
		// first, the same head as the theme search.
		view(activity, R.id.buttonRemiseZero).performClick();
		assertEquals("", ((EditText) view(activity, R.id.editText1)).getText().toString());
		assertEquals("Le protocole PPCR : ce qui change pour les carrières|Les nouvelles intercommunalités|",
				columnText(results(R.id.buttonRecherche), R.id.libelle_titre, 2));
	}

	@Test
	public void noNetworkNoResultAndALostConnectionWhilePaging() throws Exception {
		// With no network, neither the themes row nor the search button leaves the search screen;
		// each shows its own alert.
		Screens.network(activity, false);
		Screens.tapRow(view(activity, R.id.listView1), 0);
		assertEquals("Une connexion Internet est nécessaire pour obtenir les thèmes courants. Merci de réessayer.", Screens.alert());
		assertTrue(Screens.current(activity) instanceof ArticlesTerritoriauxFragment);
		Screens.click(activity, R.id.buttonRecherche);
		assertEquals("Une connexion Internet est nécessaire pour effectuer la recherche.", Screens.alert());
		assertTrue(Screens.current(activity) instanceof ArticlesTerritoriauxFragment);

		Screens.network(activity, true);
		// The site down: the same alert for the themes.
		LocalSite.stop();
		try {
			Screens.tapRow(view(activity, R.id.listView1), 0);
			// With the site down, the themes request fails asynchronously, so the test waits to be
			// back on the search screen before reading the alert.
			Screens.waitFor(() -> Screens.current(activity) instanceof ArticlesTerritoriauxFragment);
			assertEquals("Une connexion Internet est nécessaire pour obtenir les thèmes courants. Merci de réessayer.", Screens.alert());
		} finally {
			LocalSite.start();
		}
		((EditText) view(activity, R.id.editText1)).setText("xyz");
		ListView list = results(R.id.buttonRecherche);
		// A search with no match gives one message row; tapping it stays on the results screen.
		assertEquals("Aucun article ne correspond à votre recherche.|", rowsText(list));
		Screens.tapRow(list, 0);
		assertTrue(Screens.current(activity) instanceof ListeArticlesFragment);
		Screens.back(activity, 1);

		view(activity, R.id.buttonRemiseZero).performClick();
		ListView all = results(R.id.buttonRecherche);
		// The network goes off once the first page is shown: tapping an article only alerts, and
		// selecting row 9 asks for page two, which fails into an error row at position 10.
		Screens.network(activity, false);
		Screens.tapRow(all, 0);
		assertEquals("Une connexion Internet est nécessaire pour consulter cet article.", Screens.alert());
		all.setSelection(9);
		Screens.idle();
		assertEquals("Problème de connexion. Faites défiler pour réessayer.|", rowText(all, 10));
		Screens.network(activity, true);
		// With the network back, scrolling retries page two and fills the list to 20, so the error
		// row is replaced by page two's first article.
		Screens.scrollToEnd(all, 20);
		assertTrue(rowText(all, 10).startsWith("Préparer le budget d'une petite commune|"));
	}

	@Test
	public void siteDownWhileTheListOrAnArticleLoads() throws Exception {
		LocalSite.stop();
		try {
			// The first page fails, then comes once the site is back.
			Screens.click(activity, R.id.buttonRecherche);
			Screens.pause(500);
			LocalSite.start();
			ListView list = list(R.id.listeArticles);
			// The first page failed while the site was down; here the list must reach its full 10
			// rows after the site restarts and the list is scrolled.
			Screens.scrollToEnd(list, 10);
			assertTrue(rowText(list, 0).startsWith("Le protocole PPCR"));
			// Stopped again so that the article request fails; the failure arrives asynchronously,
			// hence the wait to be back on the list.
			LocalSite.stop();
			Screens.tapRow(list, 0);
			Screens.waitFor(() -> Screens.current(activity) instanceof ListeArticlesFragment);
			assertEquals("Une connexion Internet est nécessaire pour consulter cet article.", Screens.alert());
		} finally {
			LocalSite.start();
		}
	}

	@Test
	public void backBeforeTheArticleComes() {
		ListView list = results(R.id.buttonRecherche);
		// The tap and the back run while downloads are held, so back comes before the article; the
		// pause gives a late download the chance to change the screen, which must stay the list.
		Screens.whileDownloadsWait(() -> {
			Screens.tapRow(list, 0);
			Screens.back(activity, 1);
		});
		Screens.pause(500);
		assertTrue(Screens.current(activity) instanceof ListeArticlesFragment);
	}

	@Test
	public void themeWithAnEmptyTitleKeepsTheThemesAfterIt() {
		// Two items give three themes, and the item after the one with the empty title is still
		// read, its title capitalised from "santé" to "Santé".
		ThemesParser parser = new ThemesParser();
		parser.getElements("<item><id>7</id><title></title></item>\n<item><id>8</id><title>santé</title></item>\n");
		assertEquals(3, parser.getThemes().size());
		assertEquals("Santé", parser.getThemes().get(2).getTitre());
	}

	/** The current screen's list, once its fade-in has shown it. */
	private ListView list(int id) {
		ListView list = view(activity, id);
		// Lists fade in, so a list is read only once it is visible.
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** Taps a search button: the list of articles, once shown. */
	private ListView results(int button) {
		// Every search button opens a screen whose list has the id listeArticles.
		Screens.click(activity, button);
		return list(R.id.listeArticles);
	}
}
