/*
 * Drives the job-offers section (drawer entry 1) against the local site. The criteria rows of
 * listView1 open a value list or a date picker, the search lists its results in listeOffres, and a
 * result opens the offer's page with its share dialog and web version. GeocoderAtPosition's postal
 * code decides what the Régions row's location icon fills in. Most helpers read rows through the
 * adapter's getView, so they see every row, while lastRow and the child counts see only the rows
 * on screen. Tests turn the network off or stop the site to check the alert, the retry row and
 * paging as the list scrolls.
 */
package com.bravilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilor.fragment.offres.ListeOffresFragment;
import com.bravilor.fragment.offres.OffreFragment;
import com.bravilor.fragment.offres.RechercheOffresFragment;
import com.bravilor.fragment.web.WebFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The offers search, the region of the position, an offer's page, its sharing. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	private MainActivity activity;

	@Before
	public void offersScreen() throws Exception {
		LocalSite.start();
		activity = Screens.launch();
		Screens.open(activity, 1);
	}

	@Test
	public void searchWithEveryCriterion() {
		openCriterion(0);
		// The filière list takes a single value and closes on the tap; the Régions list below
		// takes several and needs OK.
		tap(R.id.listeCriteres, 10);
		assertEquals("Technique", criterion(0));

		openCriterion(1);
		tap(R.id.listeCriteres, 5);
		tap(R.id.listeCriteres, 6);
		ListView regions = list(R.id.listeCriteres);
		// Row 0, not tapped, has no R.id.test view, while row 6, one of the two tapped, has one.
		assertNull(regions.getAdapter().getView(0, null, regions).findViewById(R.id.test));
		assertNotNull(regions.getAdapter().getView(6, null, regions).findViewById(R.id.test));
		click(R.id.buttonOK);
		assertEquals("Bretagne, Centre-Val de Loire", criterion(1));

		// A second tap unchecks; the row lists the categories in order (the site is not sent them).
		openCriterion(2);
		// Row 1 is tapped twice, so only rows 2 and 3 stay checked, shown as "B, C" in list order
		// rather than tap order.
		for (int category : new int[] {3, 1, 2, 1})
			tap(R.id.listeCriteres, category);
		click(R.id.buttonOK);
		assertEquals("B, C", criterion(2));

		openCriterion(3);
		((DatePicker) activity.findViewById(R.id.date)).updateDate(2026, 10, 1);
		click(R.id.buttonOK);
		assertEquals("01/11/2026", criterion(3));

		((EditText) activity.findViewById(R.id.editText1)).setText("ville");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.clearButton).getVisibility());
		ListView results = search();
		assertEquals("Résultats de recherche", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("AGENT POLYVALENT TECHNIQUE ET ADMINISTRATIF"), titles(results));
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("Tours (37)", text(row, R.id.libelle_ville));
		assertEquals("02/12/2026 | Technique, Administratif", text(row, R.id.libelle_date_type));

		// "Toujours": the older offer of Vannes comes too.
		Screens.back(activity, 1);
		openCriterion(3);
		// Toujours sets the date criterion without the picker's OK.
		click(R.id.buttonToujours);
		assertEquals("Toujours", criterion(3));
		assertEquals(Arrays.asList("AGENT POLYVALENT TECHNIQUE ET ADMINISTRATIF", "TECHNICIEN VOIRIE ET RÉSEAUX DIVERS"), titles(search()));

		Screens.back(activity, 1);
		click(R.id.clearButton);
		assertEquals("", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.clearButton).getVisibility());
		// Remise à zéro puts all four criteria back to their defaults.
		click(R.id.buttonRemiseZero);
		assertEquals(Arrays.asList("Toutes filières", "Toutes régions", "Toutes catégories", "Toujours"),
				Arrays.asList(criterion(0), criterion(1), criterion(2), criterion(3)));
	}

	@Test
	public void regionOfThePosition() {
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// An address without a postal code leaves the row as it was.
		GeocoderAtPosition.postalCode = "";
		locate();
		// Delivers a fix to the listener that the tap on the location icon registered.
		shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		Screens.idle();
		assertEquals("Toutes régions", criterion(1));
		GeocoderAtPosition.postalCode = "35000";
		locate();
		shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		Screens.idle();
		assertEquals("Bretagne", criterion(1));

		// One fix only: a later position changes nothing.
		GeocoderAtPosition.postalCode = "75001";
		shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		Screens.idle();
		assertEquals("Bretagne", criterion(1));
		// Located again, then the search leaves the screen before a fix: no listener is left.
		locate();
		assertEquals(Arrays.asList("PROFESSEUR DE PIANO", "INFIRMIER EN CRÈCHE", "CHARGÉ DE MISSION DÉVELOPPEMENT DURABLE",
				"TECHNICIEN VOIRIE ET RÉSEAUX DIVERS", "TRAVAILLEUR SOCIAL POLYVALENT", "CHARGÉ DE MISSION DÉVELOPPEMENT DURABLE"),
				titles(search()));
		// The search left the screen before any fix, and no location listener is left registered.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		// No location provider: the alert.
		Screens.back(activity, 1);
		// With both providers gone, the location icon shows the alert instead of waiting for a
		// fix.
		shadowOf(locations).removeProvider(LocationManager.NETWORK_PROVIDER);
		shadowOf(locations).removeProvider(LocationManager.GPS_PROVIDER);
		locate();
		assertEquals("La géolocalisation semble désactivée. Activez-la pour utiliser cette fonctionnalité.", Screens.alert());
	}

	@Test
	public void readAnOffer() {
		ListView results = openOffer("tours");
		// With a base URL: loadData's text is read as URL-encoded, and a '#' of the style would end the page.
		String page = shadowOf((WebView) activity.findViewById(R.id.webViewOffre)).getLastLoadDataWithBaseURL().data;
		// Each fragment is passed as the assertion message, so a failure names the missing text.
		for (String shown : new String[] {"<b>AGENT POLYVALENT TECHNIQUE ET ADMINISTRATIF</b>", ">Tours (37)<",
				"Type de contrat :</b> Emploi permanent<", "Date de publication :</b> 02 décembre 2026<",
				"Salaire :</b> Grille des adjoints<", "Filière :</b> Technique, Administratif<", "Catégorie :</b> C<",
				"Statut :</b> Titulaire<", "Collectivité :</b> Ville de Tours<", "Région :</b> Centre-Val de Loire<",
				"<hr/> Vous partagez votre temps entre l'entretien des bâtiments"})
			assertTrue(shown, page.contains(shown));

		// Back: the same results, not loaded again.
		Screens.back(activity, 1);
		assertEquals("Résultats de recherche", activity.getSupportActionBar().getTitle());
		// The pause gives a reload time to happen; the results must still be the same single
		// offer.
		Screens.pause(500);
		assertEquals(titles(results), titles(list(R.id.listeOffres)));
		assertEquals(1, titles(results).size());
	}

	@Test
	public void shareAnOfferAndOpenItsWebPage() {
		openOffer("tours");
		// The positive button shares the offer itself, the neutral one recommends the whole site.
		Intent mail = share(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Recommandation d'offre d'emploi : Agent polyvalent technique et administratif",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("C'est un poste de Agent polyvalent technique et administratif (Ville de Tours (37))"));
		assertTrue(text.contains("http://www.emploi-collectivites.fr/esp_candidats/offres_emploi/consultation_offre.asp?offId=81205"));
		// Other offers of its filière (Technique, 4).
		assertTrue(text.contains("consultation_recherche_emploi.asp?secId=4\n"));

		assertEquals("Un ami vous recommande le site JobSite.example !",
				share(DialogInterface.BUTTON_NEUTRAL).getStringExtra(Intent.EXTRA_SUBJECT));

		// The web version opens WebFragment on the offer's own page, with the offer id in its URL.
		click(R.id.buttonVersionWeb);
		assertTrue(Screens.current(activity) instanceof WebFragment);
		assertEquals("Offre - Version Web", activity.getSupportActionBar().getTitle());
		assertEquals("http://www.emploi-collectivites.fr/esp_candidats/offres_emploi/consultation_offre.asp?offId=81205",
				shadowOf((WebView) activity.findViewById(R.id.webViewWebFragment)).getLastLoadedUrl());
	}

	@Test
	public void noNetworkThenPagesWhileScrolling() throws Exception {
		Screens.network(activity, false);
		click(R.id.buttonRecherche);
		assertEquals("Une connexion Internet est nécessaire pour effectuer la recherche.", Screens.alert());
		assertTrue(Screens.current(activity) instanceof RechercheOffresFragment);

		// The site down: the error row, then the first page once it is back.
		Screens.network(activity, true);
		// Network on but the site stopped: the search shows a retry row; finally restarts the site
		// even if the wait fails.
		LocalSite.stop();
		ListView results;
		try {
			results = search();
			Screens.waitFor(() -> Screens.shows(results, "Problème de connexion"));
		} finally {
			LocalSite.start();
		}
		// A user's scroll over the retry row loads the first page again, 20 offers.
		scrollToEnd(results);
		Screens.waitFor(() -> results.getAdapter().getCount() == 20);
		// Logos: one the site names by the offer's image (Montpellier), one of its own (Annecy); none for Besançon.
		ImageView[] logos = new ImageView[3];
		// Logos of rows 0, 1 and 5, read from row views built by the adapter.
		for (int i = 0; i < 3; i++)
			logos[i] = (ImageView) results.getAdapter().getView(new int[] {0, 1, 5}[i], null, results).findViewById(R.id.imageView);
		// The two downloaded logos are 95 px wide once loaded; row 0 keeps a 48 px image.
		Screens.waitFor(() -> width(logos[1]) == 95 && width(logos[2]) == 95);
		assertEquals(48, width(logos[0]));

		Screens.network(activity, false);
		scrollToEnd(results);
		// With the network off, scrolling ends the list with the retry text in place of a page.
		Screens.waitFor(() -> lastRow(results) instanceof TextView);
		assertEquals("Problème de connexion. Faites défiler pour réessayer.", ((TextView) lastRow(results)).getText().toString());

		Screens.network(activity, true);
		scrollToEnd(results);
		// Back online, the scroll loads the second page: 40 rows.
		Screens.waitFor(() -> results.getAdapter().getCount() == 40);
		// While the last page loads, a spinner row ends the list.
		scrollToEnd(results);
		// 41 rows: the 40 offers plus the spinner row, whose first child is a ProgressBar.
		assertEquals(41, results.getAdapter().getCount());
		assertTrue(((ViewGroup) results.getAdapter().getView(40, null, results)).getChildAt(0) instanceof ProgressBar);
		// The last page holds 9 offers, 49 in all, and the spinner row is gone.
		Screens.waitFor(() -> results.getAdapter().getCount() == 49);
		assertEquals(49, titles(results).size());
		assertEquals("CHARGÉ DE MISSION DÉVELOPPEMENT DURABLE", titles(results).get(48));
	}

	@Test
	public void noOfferFound() {
		((EditText) activity.findViewById(R.id.editText1)).setText("zzz");
		ListView results = search();
		// getChildCount counts rows on screen, here the single message row.
		Screens.waitFor(() -> results.getChildCount() == 1);
		assertEquals("Aucune offre ne correspond à votre recherche.", ((TextView) lastRow(results)).getText().toString());
		// Tapping the message row opens nothing.
		Screens.tapRow(results, 0);
		assertTrue(Screens.current(activity) instanceof ListeOffresFragment);

		// Another section, then Back: the same row again, not a spinner.
		Screens.open(activity, 8);
		Screens.back(activity, 1);
		ListView again = list(R.id.listeOffres);
		Screens.waitFor(() -> again.getChildCount() == 1);
		assertEquals("Aucune offre ne correspond à votre recherche.", ((TextView) lastRow(again)).getText().toString());
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private void click(int id) {
		Screens.click(activity, id);
	}

	private void tap(int list, int position) {
		Screens.tapRow(list(list), position);
	}

	private void openCriterion(int position) {
		tap(R.id.listView1, position);
	}

	/** The value a row of the criteria shows. */
	private String criterion(int position) {
		ListView criteria = list(R.id.listView1);
		return text(criteria.getAdapter().getView(position, null, criteria), R.id.mytextview2);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private ListView search() {
		click(R.id.buttonRecherche);
		ListView results = list(R.id.listeOffres);
		Screens.waitFor(() -> results.getVisibility() == View.VISIBLE);
		return results;
	}

	private static List<String> titles(ListView results) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			TextView title = (TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.libelle_titre);
			// Message, retry and spinner rows have no libelle_titre and are skipped, so the list
			// can be shorter than the adapter's count.
			if (title != null)
				titles.add(title.getText().toString());
		}
		return titles;
	}

	private ListView openOffer(String keywords) {
		((EditText) activity.findViewById(R.id.editText1)).setText(keywords);
		ListView results = search();
		// Opens the first result and checks that the offer screen and its title are up.
		Screens.tapRow(results, 0);
		assertTrue(Screens.current(activity) instanceof OffreFragment);
		assertEquals("Offre", activity.getSupportActionBar().getTitle());
		return results;
	}

	/** "Transmettre", then a button of its dialog: the mail in the chooser started. */
	private Intent share(int button) {
		click(R.id.buttonTransmettre);
		// The dialog opened by buttonTransmettre, checked by its title.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Transmettre", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		Screens.idle();
		// The button starts a chooser wrapping a SEND intent of type text/html; that inner intent
		// is returned.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		return mail;
	}

	/** Taps the location icon of the Régions row. */
	private void locate() {
		ListView criteria = list(R.id.listView1);
		// Clicks img_cell on a Régions row view built by the adapter, not the row on screen, then
		// lets the main looper run.
		criteria.getAdapter().getView(1, null, criteria).findViewById(R.id.img_cell).performClick();
		Screens.idle();
	}

	/** A user's scroll (up a little, then down to the end). */
	private static void scrollToEnd(ListView list) {
		list.scrollListBy(-1);
		// Scrolls by one list height at a time, at most 20 times, stopping once the last row is
		// visible.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			list.scrollListBy(list.getHeight());
	}

	private static View lastRow(ListView list) {
		// The last row on screen, which can be the retry or message row rather than an offer.
		return list.getChildAt(list.getChildCount() - 1);
	}

	private static int width(ImageView image) {
		// The logo's drawable width, which changes once the downloaded image replaces the first
		// one.
		return image.getDrawable().getIntrinsicWidth();
	}

}
