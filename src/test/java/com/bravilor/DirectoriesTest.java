/*
 * Exercises the directories of local authorities (drawer entry 5) and of schools (entry 6) against
 * LocalSite: criteria picked from lists, keyword search, paged results, detail pages, colour
 * marks, the region found from a location, and failures. search() types into the current screen's
 * keyword field and taps its search button. results() waits until a list is visible with exactly
 * the expected number of rows, which is how the tests wait for each page to arrive. text() and
 * value() build rows through the adapter with no recycled view, so rows that are off screen can be
 * read as well. Tests that stop the site restart it in a finally block.
 */
package com.bravilor;

import static com.bravilor.Screens.alert;
import static com.bravilor.Screens.back;
import static com.bravilor.Screens.scrollToEnd;
import static com.bravilor.Screens.tapRow;
import static com.bravilor.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.objects.Ecole;
import com.bravilor.objects.Mairie;
import com.bravilor.objects.Offre;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The directories of local authorities and of schools, from MainActivity against the local site. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {

	@Test
	public void authoritiesByRegionAndKeywordsThenPagesDetailAndItsOffers() throws Exception {
		LocalSite.start();
		MainActivity activity = Screens.launch();
		Screens.open(activity, 5);
		// Row 0 of the criteria opens the regions list; entry 5 is Bretagne, which the criterion
		// row then shows.
		tapRow(view(activity, R.id.listView1), 0);
		tapRow(view(activity, R.id.listeCriteres), 5);
		assertEquals("Bretagne", text(view(activity, R.id.listView1), 0, R.id.mytextview2));
		search(activity, "Ille-et-Vilaine");
		// Bretagne with these keywords matches two authorities, all on one page.
		ListView results = results(activity, R.id.listeCollectivites, 2);
		assertEquals("VILLE DE RENNES", text(results, 0, R.id.textView1));
		assertEquals("Bretagne", text(results, 0, R.id.textView2));
		// textView4 holds the authority's count of offers.
		assertEquals("3 offre(s)", text(results, 0, R.id.textView4));
		assertEquals("Ville de Saint-Malo", ((Mairie) results.getAdapter().getItem(1)).getName());

		// The detail page: phone in pairs, links, population; its last row searches the authority's offers.
		tapRow(results, 0);
		ListView detail = view(activity, R.id.listMairie);
		// The detail page's last row is the offers row.
		int last = detail.getAdapter().getCount() - 1;
		// As asserted, the number is grouped in pairs with a trailing space.
		assertEquals("02 36 13 41 25 ", value(detail, "Téléphone").getText().toString());
		assertTrue(value(detail, "Téléphone").getUrls().length > 0 && value(detail, "E-mail").getUrls().length > 0);
		assertEquals("220488 hab.", value(detail, "Population").getText().toString());
		assertEquals("3 (consulter)", text(detail, last, R.id.valeur));
		tapRow(detail, last);
		// The offers search for this authority finds its three offers, each with the authority's
		// name as the organisation.
		ListView offers = results(activity, R.id.listeOffres, 3);
		for (int i = 0; i < 3; i++)
			assertEquals("Ville de Rennes", ((Offre) offers.getAdapter().getItem(i)).getFnOrg());

		// Reset, all regions: 46 authorities in pages of 20 while scrolling.
		back(activity, 3);
		view(activity, R.id.buttonRemiseZero).performClick();
		assertEquals("Toutes régions", text(view(activity, R.id.listView1), 0, R.id.mytextview2));
		search(activity, "");
		results = results(activity, R.id.listeCollectivites, 20);
		// 46 = 20 + 20 + 6, so two scrolls load pages two and three; the set of 46 names shows
		// that no row was loaded twice.
		scrollToEnd(results, 40);
		scrollToEnd(results, 46);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 46; i++)
			names.add(((Mairie) results.getAdapter().getItem(i)).getName());
		assertEquals(46, names.size());
	}

	@Test
	public void regionOfThePositionForTheAuthoritiesSearch() throws Exception {
		LocalSite.start();
		MainActivity activity = Screens.launch();
		Screens.open(activity, 5);
		LocationManager locationManager = (LocationManager) activity.getSystemService(LocationManager.class);
		// Set before the fix, so that the lookup of the simulated position yields this postal
		// code, whose region the criterion row must then show as Bretagne.
		GeocoderAtPosition.postalCode = "35000";
		((ListView) view(activity, R.id.listView1)).getChildAt(0).findViewById(R.id.img_cell).performClick();
		Location rennes = new Location(LocationManager.NETWORK_PROVIDER);
		rennes.setLatitude(48.11);
		rennes.setLongitude(-1.68);
		shadowOf(locationManager).simulateLocation(rennes);
		Screens.idle();
		assertTrue(Screens.shows(view(activity, R.id.listView1), "Bretagne"));
		// Once the fix has been used, no location listener remains registered.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		// Located again, then the search leaves the screen before a fix: no listener is left.
		((ListView) view(activity, R.id.listView1)).getChildAt(0).findViewById(R.id.img_cell).performClick();
		// The search leaves the screen before any fix comes, and the listener is still removed;
		// the region found earlier still limits the results to Bretagne.
		search(activity, "");
		ListView results = results(activity, R.id.listeCollectivites, 4);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		for (int i = 0; i < 4; i++)
			assertEquals("Bretagne", ((Mairie) results.getAdapter().getItem(i)).getRegion());

		// No location provider: an alert.
		back(activity, 1);
		// With both providers removed, the same tap can only alert.
		shadowOf(locationManager).removeProvider(LocationManager.NETWORK_PROVIDER);
		shadowOf(locationManager).removeProvider(LocationManager.GPS_PROVIDER);
		((ListView) view(activity, R.id.listView1)).getChildAt(0).findViewById(R.id.img_cell).performClick();
		assertEquals("La géolocalisation semble désactivée. Activez-la pour utiliser cette fonctionnalité.", alert());
	}

	@Test
	public void schoolsByCriteriaThenPagesColoursSchoolAndFormations() throws Exception {
		LocalSite.start();
		MainActivity activity = Screens.launch();
		Screens.open(activity, 6);
		search(activity, "");
		// 36 schools in pages of 15: 15, 30, then 36.
		ListView results = results(activity, R.id.listEcoles, 15);
		scrollToEnd(results, 30);
		scrollToEnd(results, 36);
		// Each row's mark is blue for a public school and red for a private one; 12 of the 36 are
		// private.
		int red = activity.getResources().getColor(R.color.red_less_flash), privateOnes = 0;
		int blue = activity.getResources().getColor(R.color.blueSelected);
		for (int i = 0; i < 36; i++) {
			View mark = results.getAdapter().getView(i, null, results).findViewById(R.id.textViewColorIndice);
			assertEquals(View.VISIBLE, mark.getVisibility());
			int colour = ((ColorDrawable) mark.getBackground()).getColor();
			assertEquals(((Ecole) results.getAdapter().getItem(i)).isPublic() ? blue : red, colour);
			privateOnes += colour == red ? 1 : 0;
		}
		assertEquals(12, privateOnes);

		// A private school's page, then its formations.
		assertEquals("Collège Notre-Dame du Parc", ((Ecole) results.getAdapter().getItem(1)).getNom());
		tapRow(results, 1);
		assertEquals("Etablissement privé", ((TextView) view(activity, R.id.textView1)).getText().toString());
		ListView rows = view(activity, R.id.listEcole);
		assertTrue(Screens.shows(rows, "Bordeaux"));
		// The first row of the school's page cannot be tapped; row 1 opens the formations, listed
		// after the school's name.
		assertFalse(rows.getAdapter().isEnabled(0));
		tapRow(rows, 1);
		ListView formations = view(activity, R.id.listFormations);
		assertEquals(2, formations.getAdapter().getCount());
		assertEquals("Collège Notre-Dame du Parc", formations.getAdapter().getItem(0));
		assertEquals("Diplôme national du brevet", formations.getAdapter().getItem(1));

		// Lycée, 3 ans, Ille-et-Vilaine (numbered list, Corse row disabled), public, "rennes".
		back(activity, 3);
		// One entry per criterion row. In the departments list row n holds department n up to 19,
		// row 20 is the disabled Corse row and 2A comes at 96, so entry 35 is Ille-et-Vilaine.
		int[] choices = {2, 4, 35, 1};
		for (int row = 0; row < 4; row++) {
			tapRow(view(activity, R.id.listView1), row);
			ListView choice = view(activity, R.id.listeCriteres);
			if (row == 2) {
				assertEquals("01", text(choice, 1, R.id.numDep));
				assertEquals("-", text(choice, 20, R.id.numDep));
				assertEquals("2A", text(choice, 96, R.id.numDep));
				assertFalse(choice.getAdapter().isEnabled(20));
			}
			tapRow(choice, choices[row]);
		}
		String[] chosen = {"Lycée", "3 ans", "Ille-et-Vilaine", "Public"};
		for (int row = 0; row < 4; row++)
			assertEquals(chosen[row], text(view(activity, R.id.listView1), row, R.id.mytextview2));
		search(activity, "rennes");
		results = results(activity, R.id.listEcoles, 1);
		assertEquals("Lycée du Bois Joli", ((Ecole) results.getAdapter().getItem(0)).getNom());
		// With only public schools chosen, both legend boxes turn blue and the mark of each row is
		// hidden.
		for (int legend : new int[] {R.id.textView1, R.id.textView2})
			assertEquals(blue, ((ColorDrawable) view(activity, legend).getBackground()).getColor());
		assertEquals(View.GONE, results.getAdapter().getView(0, null, results).findViewById(R.id.textViewColorIndice).getVisibility());
	}

	@Test
	public void noResultAndOnePageFetchedOnce() throws Exception {
		LocalSite.start();
		MainActivity activity = Screens.launch();
		Screens.open(activity, 5);
		search(activity, "Atlantide");
		// A search with no match gives one message row, and tapping it keeps the same list on
		// screen.
		ListView results = results(activity, R.id.listeCollectivites, 1);
		assertTrue(Screens.shows(results.getAdapter().getView(0, null, results), "Aucune collectivité ne correspond à votre recherche."));
		tapRow(results, 0);
		assertSame(results, view(activity, R.id.listeCollectivites));

		// A one-page result stays as it is while the list scrolls.
		back(activity, 1);
		search(activity, "Ille-et-Vilaine");
		results = results(activity, R.id.listeCollectivites, 2);
		// The result fits one page: scrolling to its end and then waiting must not add a row.
		scrollToEnd(results, 2);
		Screens.pause(1500);
		assertEquals(2, results.getAdapter().getCount());

		// Saint-Malo has no offer: its offers row does not open a search.
		tapRow(results, 1);
		ListView detail = view(activity, R.id.listMairie);
		int last = detail.getAdapter().getCount() - 1;
		assertEquals("0", text(detail, last, R.id.valeur));
		// An offers row showing "0" does not leave the detail page.
		tapRow(detail, last);
		assertSame(detail, view(activity, R.id.listMairie));

		Screens.open(activity, 6);
		search(activity, "rennes");
		// "rennes" matches four schools, one page that scrolling does not extend.
		results = results(activity, R.id.listEcoles, 4);
		scrollToEnd(results, 4);
		Screens.pause(1500);
		assertEquals(4, results.getAdapter().getCount());
		back(activity, 1);
		search(activity, "Atlantide");
		results = results(activity, R.id.listEcoles, 1);
		assertTrue(Screens.shows(results.getAdapter().getView(0, null, results), "Aucune école ne correspond à votre recherche."));
	}

	@Test
	public void withoutNetworkAlertsAndTheErrorRow() throws Exception {
		LocalSite.start();
		MainActivity activity = Screens.launch();
		Screens.open(activity, 5);
		search(activity, "");
		ListView results = results(activity, R.id.listeCollectivites, 20);
		// The site down while page 2 loads: the error row, then that page once it is back.
		LocalSite.stop();
		try {
			// The 21st row is the error row that replaces page two while the site is down;
			// setSelection brings it into view.
			scrollToEnd(results, 21);
			results.setSelection(20);
			Screens.waitFor(() -> Screens.shows(results, "Problème de connexion"));
		} finally {
			LocalSite.start();
		}
		// With the site back, scrolling retries page two and brings the list to 40 rows.
		scrollToEnd(results, 40);
		Screens.network(activity, false);
		// Without network, page three fails into an error row at position 40.
		scrollToEnd(results, 41);
		assertTrue(Screens.shows(results.getAdapter().getView(40, null, results), "Problème de connexion"));

		tapRow(results, 0);
		ListView detail = view(activity, R.id.listMairie);
		int last = detail.getAdapter().getCount() - 1;
		// The offers row without network alerts and keeps the detail page.
		tapRow(detail, last);
		assertEquals("Une connexion Internet est nécessaire pour accéder aux offres.", alert());
		assertSame(detail, view(activity, R.id.listMairie));

		for (int section : new int[] {5, 6}) {
			// In both directories a search without network alerts and stays on the screen that
			// open() returned.
			Fragment screen = Screens.open(activity, section);
			search(activity, "");
			assertEquals("Une connexion Internet est nécessaire pour effectuer la recherche.", alert());
			assertSame(screen, Screens.current(activity));
		}

		// The site down when the schools open: the error row, then their first page once it is back.
		Screens.network(activity, true);
		LocalSite.stop();
		try {
			search(activity, "");
			// The school list is found only once its screen is shown, so both its visibility and
			// the error row are waited for.
			Screens.waitFor(() -> view(activity, R.id.listEcoles).getVisibility() == View.VISIBLE
					&& Screens.shows(view(activity, R.id.listEcoles), "Problème de connexion"));
		} finally {
			LocalSite.start();
		}
		// Once the site is back, scrolling retries the first page until its 15 rows are shown.
		scrollToEnd(view(activity, R.id.listEcoles), 15);
	}

	/** Types the keywords on the current search screen and taps "Rechercher". */
	private static void search(MainActivity activity, String keywords) {
		View screen = Screens.current(activity).getView();
		((EditText) screen.findViewById(R.id.editText1)).setText(keywords);
		screen.findViewById(R.id.buttonRecherche).performClick();
		Screens.idle();
	}

	/** The current screen's result list once it shows this many rows. */
	private static ListView results(MainActivity activity, int id, int rows) {
		// The view is null until the results screen is in place; an exact count also lets a caller
		// wait for a later page.
		Screens.waitFor(() -> {
			View list = view(activity, id);
			return list != null && list.getVisibility() == View.VISIBLE && ((ListView) list).getAdapter().getCount() == rows;
		});
		// Looked up again because the lambda's local variable cannot be returned.
		return view(activity, id);
	}

	private static String text(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row, which works for any position, on
		// screen or not.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The value view of a detail row, found by its label. */
	private static TextView value(ListView list, String label) {
		// Scans the rows for the label and throws an AssertionError naming it if no row has it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.libelle)).getText().toString().equals(label))
				return (TextView) row.findViewById(R.id.valeur);
		}
		throw new AssertionError(label);
	}
}
