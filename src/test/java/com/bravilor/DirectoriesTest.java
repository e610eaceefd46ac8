package com.bravilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.objects.Ecole;
import com.bravilor.objects.Mairie;
import com.bravilor.objects.Offre;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15, 16 and 6 (local authorities): the directories, from MainActivity against the local site. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {

	@Test
	public void authoritiesByRegionAndKeywordsThenPagesDetailAndItsOffers() throws Exception {
		LocalSite.start();
		MainActivity activity = launch();
		Screens.open(activity, 5);
		tap(list(activity, R.id.listView1), 0);
		tap(list(activity, R.id.listeCriteres), 5);
		assertEquals("Bretagne", text(list(activity, R.id.listView1), 0, R.id.mytextview2));
		search(activity, "Ille-et-Vilaine");
		ListView results = results(activity, R.id.listeCollectivites, 2);
		assertEquals("VILLE DE RENNES", text(results, 0, R.id.textView1));
		assertEquals("Bretagne", text(results, 0, R.id.textView2));
		assertEquals("3 offre(s)", text(results, 0, R.id.textView4));
		assertEquals("Ville de Saint-Malo", ((Mairie) results.getAdapter().getItem(1)).getName());

		// The detail page: phone in pairs, links, population; its last row searches the authority's offers.
		tap(results, 0);
		ListView detail = list(activity, R.id.listMairie);
		int last = detail.getAdapter().getCount() - 1;
		assertEquals("02 36 13 41 25 ", value(detail, "Téléphone").getText().toString());
		assertTrue(value(detail, "Téléphone").getUrls().length > 0 && value(detail, "E-mail").getUrls().length > 0);
		assertEquals("220488 hab.", value(detail, "Population").getText().toString());
		assertEquals("3 (consulter)", text(detail, last, R.id.valeur));
		tap(detail, last);
		ListView offers = results(activity, R.id.listeOffres, 3);
		for (int i = 0; i < 3; i++)
			assertEquals("Ville de Rennes", ((Offre) offers.getAdapter().getItem(i)).getFnOrg());

		// Reset, all regions: 46 authorities in pages of 20 while scrolling.
		back(activity, 3);
		Screens.current(activity).getView().findViewById(R.id.buttonRemiseZero).performClick();
		assertEquals("Toutes régions", text(list(activity, R.id.listView1), 0, R.id.mytextview2));
		search(activity, "");
		results = results(activity, R.id.listeCollectivites, 20);
		scroll(results, 40);
		scroll(results, 46);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 46; i++)
			names.add(((Mairie) results.getAdapter().getItem(i)).getName());
		assertEquals(46, names.size());
	}

	@Test
	@Config(shadows = GeocoderAtPosition.class)
	public void regionOfThePositionForTheAuthoritiesSearch() throws Exception {
		LocalSite.start();
		MainActivity activity = launch();
		Screens.open(activity, 5);
		LocationManager locationManager = (LocationManager) activity.getSystemService(LocationManager.class);
		Address address = new Address(Locale.FRANCE);
		address.setPostalCode("35000");
		GeocoderAtPosition.addresses = Collections.singletonList(address);
		list(activity, R.id.listView1).getChildAt(0).findViewById(R.id.img_cell).performClick();
		Location rennes = new Location(LocationManager.NETWORK_PROVIDER);
		rennes.setLatitude(48.11);
		rennes.setLongitude(-1.68);
		shadowOf(locationManager).simulateLocation(rennes);
		Screens.idle();
		assertTrue(Screens.shows(list(activity, R.id.listView1), "Bretagne"));
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		search(activity, "");
		ListView results = results(activity, R.id.listeCollectivites, 4);
		for (int i = 0; i < 4; i++)
			assertEquals("Bretagne", ((Mairie) results.getAdapter().getItem(i)).getRegion());

		// No location provider: an alert.
		back(activity, 1);
		shadowOf(locationManager).removeProvider(LocationManager.NETWORK_PROVIDER);
		shadowOf(locationManager).removeProvider(LocationManager.GPS_PROVIDER);
		list(activity, R.id.listView1).getChildAt(0).findViewById(R.id.img_cell).performClick();
		assertEquals("La géolocalisation semble désactivée. Activez-la pour utiliser cette fonctionnalité.", alert());
	}

	@Test
	public void schoolsByCriteriaThenPagesColoursSchoolAndFormations() throws Exception {
		LocalSite.start();
		MainActivity activity = launch();
		Screens.open(activity, 6);
		search(activity, "");
		ListView results = results(activity, R.id.listEcoles, 15);
		scroll(results, 30);
		scroll(results, 36);
		int red = activity.getResources().getColor(R.color.red_less_flash), privateOnes = 0;
		for (int i = 0; i < 36; i++) {
			View mark = results.getAdapter().getView(i, null, results).findViewById(R.id.textViewColorIndice);
			assertEquals(View.VISIBLE, mark.getVisibility());
			boolean isPrivate = mark.getBackground() instanceof ColorDrawable && ((ColorDrawable) mark.getBackground()).getColor() == red;
			assertEquals(!((Ecole) results.getAdapter().getItem(i)).isPublic(), isPrivate);
			privateOnes += isPrivate ? 1 : 0;
		}
		assertEquals(12, privateOnes);

		// A private school's page, then its formations.
		assertEquals("Collège Notre-Dame du Parc", ((Ecole) results.getAdapter().getItem(1)).getNom());
		tap(results, 1);
		assertEquals("Etablissement privé", ((TextView) Screens.current(activity).getView().findViewById(R.id.textView1)).getText().toString());
		ListView rows = list(activity, R.id.listEcole);
		assertTrue(Screens.shows(rows, "Bordeaux"));
		assertFalse(rows.getAdapter().isEnabled(0));
		tap(rows, 1);
		ListView formations = list(activity, R.id.listFormations);
		assertEquals(2, formations.getAdapter().getCount());
		assertEquals("Collège Notre-Dame du Parc", formations.getAdapter().getItem(0));
		assertEquals("Diplôme national du brevet", formations.getAdapter().getItem(1));

		// Lycée, 3 ans, Ille-et-Vilaine (numbered list, Corse row disabled), public, "rennes".
		back(activity, 3);
		int[] choices = {2, 4, 35, 1};
		for (int row = 0; row < 4; row++) {
			tap(list(activity, R.id.listView1), row);
			ListView choice = list(activity, R.id.listeCriteres);
			if (row == 2) {
				assertEquals("01", text(choice, 1, R.id.numDep));
				assertEquals("-", text(choice, 20, R.id.numDep));
				assertEquals("2A", text(choice, 96, R.id.numDep));
				assertFalse(choice.getAdapter().isEnabled(20));
			}
			tap(choice, choices[row]);
		}
		String[] chosen = {"Lycée", "3 ans", "Ille-et-Vilaine", "Public"};
		for (int row = 0; row < 4; row++)
			assertEquals(chosen[row], text(list(activity, R.id.listView1), row, R.id.mytextview2));
		search(activity, "rennes");
		results = results(activity, R.id.listEcoles, 1);
		assertEquals("Lycée du Bois Joli", ((Ecole) results.getAdapter().getItem(0)).getNom());
		View legend = Screens.current(activity).getView().findViewById(R.id.textView2);
		assertEquals(activity.getResources().getColor(R.color.blueSelected), ((ColorDrawable) legend.getBackground()).getColor());
		assertEquals(View.GONE, results.getAdapter().getView(0, null, results).findViewById(R.id.textViewColorIndice).getVisibility());
	}

	@Test
	public void noResultAndOnePageFetchedOnce() throws Exception {
		LocalSite.start();
		MainActivity activity = launch();
		Screens.open(activity, 5);
		search(activity, "Atlantide");
		ListView results = results(activity, R.id.listeCollectivites, 1);
		assertTrue(Screens.shows(results.getAdapter().getView(0, null, results), "Aucune collectivité ne correspond à votre recherche."));
		tap(results, 0);
		assertSame(results, list(activity, R.id.listeCollectivites));

		// A one-page result stays as it is while the list scrolls.
		back(activity, 1);
		search(activity, "Ille-et-Vilaine");
		results = results(activity, R.id.listeCollectivites, 2);
		scroll(results, 2);
		settle();
		assertEquals(2, results.getAdapter().getCount());

		// Saint-Malo has no offer: its offers row does not open a search.
		tap(results, 1);
		ListView detail = list(activity, R.id.listMairie);
		int last = detail.getAdapter().getCount() - 1;
		assertEquals("0", text(detail, last, R.id.valeur));
		tap(detail, last);
		assertSame(detail, list(activity, R.id.listMairie));

		Screens.open(activity, 6);
		search(activity, "rennes");
		results = results(activity, R.id.listEcoles, 4);
		scroll(results, 4);
		settle();
		assertEquals(4, results.getAdapter().getCount());
		back(activity, 1);
		search(activity, "Atlantide");
		results = results(activity, R.id.listEcoles, 1);
		assertTrue(Screens.shows(results.getAdapter().getView(0, null, results), "Aucune école ne correspond à votre recherche."));
	}

	@Test
	public void withoutNetworkAlertsAndTheErrorRow() throws Exception {
		LocalSite.start();
		MainActivity activity = launch();
		Screens.open(activity, 5);
		search(activity, "");
		ListView results = results(activity, R.id.listeCollectivites, 20);
		for (NetworkInfo info : ((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		scroll(results, 21);
		assertTrue(Screens.shows(results.getAdapter().getView(20, null, results), "Problème de connexion"));

		tap(results, 0);
		ListView detail = list(activity, R.id.listMairie);
		int last = detail.getAdapter().getCount() - 1;
		tap(detail, last);
		assertEquals("Une connexion Internet est nécessaire pour accéder aux offres.", alert());
		assertSame(detail, list(activity, R.id.listMairie));

		for (int section : new int[] {5, 6}) {
			Fragment screen = Screens.open(activity, section);
			search(activity, "");
			assertEquals("Une connexion Internet est nécessaire pour effectuer la recherche.", alert());
			assertSame(screen, Screens.current(activity));
		}
	}

	/** Robolectric's own Geocoder shadow keeps its addresses per instance, and the screen makes its own. */
	@Implements(Geocoder.class)
	public static class GeocoderAtPosition {
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	/** Screens.launch(), with type names on Robolectric's network infos (isNetworkAvailable reads them). */
	private static MainActivity launch() {
		MainActivity activity = Screens.launch();
		for (NetworkInfo info : ((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).getAllNetworkInfo())
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		return activity;
	}

	private static ListView list(MainActivity activity, int id) {
		return (ListView) Screens.current(activity).getView().findViewById(id);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(null, position, position);
		Screens.idle();
	}

	private static void back(MainActivity activity, int times) {
		for (int i = 0; i < times; i++)
			activity.onBackPressed();
		Screens.idle();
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
		Screens.waitFor(() -> {
			View list = Screens.current(activity).getView().findViewById(id);
			return list != null && list.getVisibility() == View.VISIBLE && ((ListView) list).getAdapter().getCount() == rows;
		});
		return list(activity, id);
	}

	private static void scroll(ListView list, int rows) {
		list.setSelection(list.getAdapter().getCount() - 1);
		Screens.waitFor(() -> list.getAdapter().getCount() == rows);
	}

	/** Lets the looper and background tasks run for a while. */
	private static void settle() {
		long end = System.currentTimeMillis() + 1500;
		Screens.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The value view of a detail row, found by its label. */
	private static TextView value(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.libelle)).getText().toString().equals(label))
				return (TextView) row.findViewById(R.id.valeur);
		}
		throw new AssertionError(label);
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}
}
