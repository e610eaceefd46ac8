/*
 * Drives the pay-scale grids section (drawer entry 2) against the local site. A grid button opens
 * its cadres list, tapping a cadre row expands its grades beneath it, a grade opens the echelons
 * screen, and tapping an echelon row expands its figures beneath it. The helpers grid, echelons
 * and filter tap and then wait for the list state the next step needs. Other tests cover the name
 * filter, the no-network alert before either download, Back pressed while a download waits, and
 * parcelling the saved state while the echelons are shown.
 */
package com.bravilor;

import static com.bravilor.Screens.alert;
import static com.bravilor.Screens.rowText;
import static com.bravilor.Screens.rowsText;
import static com.bravilor.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.fragment.grillesindiciaires.ListeCadreEmploisFragment;
import com.bravilor.fragment.grillesindiciaires.ListeGradesFragment;
import com.bravilor.fragment.grillesindiciaires.RechercheGrillesIndiciairesFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pay-scale grids, from the drawer to an echelon's figures, against the local site. */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {
	private static final String NO_NETWORK = "Une connexion Internet est nécessaire pour consulter les grilles indiciaires.";
	private MainActivity activity;

	@Before
	public void grids() throws Exception {
		LocalSite.start();
		activity = Screens.launch();
		Screens.open(activity, 2);
	}

	@Test
	public void cadreOpensItsGradesThenAGradeItsEchelonsThenAnEchelonItsFigures() {
		// grid() waits until the list is visible and has an adapter, so the rows can be read at
		// once.
		ListView cadres = grid(R.id.buttonTerritorial);
		assertEquals("Grille territoriale", activity.getSupportActionBar().getTitle());
		assertEquals("Adjoints administratifs territoriaux|Rédacteurs territoriaux|Attachés territoriaux|Techniciens territoriaux|"
				+ "Agents de police municipale|", rowsText(cadres));
		// Expanding cadre 1 inserts its three grades after it, so rows 1 to 5 run from the cadre
		// to the next cadre; its arrow becomes arrow_reverse.
		cadres.performItemClick(null, 1, 1);
		assertEquals("Rédacteurs territoriaux|Rédacteur|Rédacteur principal de 2e classe|Rédacteur principal de 1re classe|Attachés territoriaux|",
				rowsText(cadres, 1, 6));
		assertEquals(R.drawable.arrow_reverse, arrow(cadres, 1));
		// A second tap collapses the cadre: back to 5 rows and the plain arrow.
		cadres.performItemClick(null, 1, 1);
		assertEquals(5, cadres.getAdapter().getCount());
		assertEquals(R.drawable.arrow, arrow(cadres, 1));
		// Expanded again, so that row 2 below is the grade Rédacteur.
		cadres.performItemClick(null, 1, 1);

		// Opening a grade shows its cadre in CE and its own name in CE_sub, with the grid's title
		// kept.
		cadres.performItemClick(null, 2, 2);
		ListView echelons = echelons();
		assertEquals("Grille territoriale", activity.getSupportActionBar().getTitle());
		assertEquals("Rédacteurs territoriaux", ((TextView) view(activity, R.id.CE)).getText());
		assertEquals("Rédacteur", ((TextView) view(activity, R.id.CE_sub)).getText());
		// Each of the 10 echelons starts as a single row.
		assertEquals(10, echelons.getAdapter().getCount());
		assertEquals("Echelon 1|", rowText(echelons, 0));
		echelons.performItemClick(null, 0, 0);
		// The expanded echelon is followed by five figure rows of two texts each, so Echelon 2
		// moves to index 6; the end index 7 is exclusive.
		assertEquals("Echelon 1|Indice brut|372|Indice majoré|343|Minimum|1 an 6 mois|Maximum|2 ans|Salaire brut|1688,51 €|Echelon 2|",
				rowsText(echelons, 0, 7));
		// Collapsing removes those five rows again: 15 back to 10.
		echelons.performItemClick(null, 0, 0);
		assertEquals(10, echelons.getAdapter().getCount());

		Screens.back(activity, 1);
		assertTrue(Screens.current(activity) instanceof ListeCadreEmploisFragment);
		assertEquals("Grille territoriale", activity.getSupportActionBar().getTitle());
		// Back to the cadres shows 8 rows: the list kept cadre 1 expanded, 5 cadres plus 3 grades.
		assertEquals(8, ((ListView) view(activity, R.id.listCadresEmploi)).getAdapter().getCount());
	}

	@Test
	public void eachGridItsCadresAndItsDurationLabels() {
		int[] buttons = {R.id.buttonTerritorial, R.id.buttonHospitalier, R.id.buttonEtat, R.id.buttonVilleParis};
		String[] titles = {"Grille territoriale", "Grille hospitalière", "Grille d'Etat", "Grille Ville de Paris"};
		// Number of cadres each grid's list shows, in button order.
		int[] counts = {5, 4, 4, 3};
		// Territorial's minimum and maximum of echelon 1, Hospitalier's average of echelon 4 (18 months).
		String[] figures = {"Indice brut|347|Indice majoré|324|Minimum|9 mois|Maximum|1 an|Salaire brut|1594,98 €|",
				"Indice brut|383|Indice majoré|351|Durée moyenne|1 an 6 mois|Salaire brut|1727,90 €|"};
		// All four grids are opened, but only the first two go down to their echelons.
		for (int i = 0; i < 4; i++) {
			ListView list = grid(buttons[i]);
			assertEquals(titles[i], activity.getSupportActionBar().getTitle());
			assertEquals(counts[i], list.getAdapter().getCount());
			if (i < 2) {
				// Expands cadre 0, then opens row 1, which is its first grade.
				list.performItemClick(null, 0, 0);
				list.performItemClick(null, 1, 1);
				ListView echelons = echelons();
				// i * 3 picks echelon index 0 for the territorial grid and index 3, the fourth
				// echelon, for the hospital one.
				echelons.performItemClick(null, i * 3, i * 3);
				// The end i * 3 + 6 - i is exclusive: for i = 0 it reads rows 1 to 5 (five figure
				// rows with minimum and maximum), for i = 1 rows 4 to 7 (four, with one average
				// duration).
				assertEquals(figures[i], rowsText(echelons, i * 3 + 1, i * 3 + 6 - i));
				int last = echelons.getAdapter().getCount() - 1;
				echelons.performItemClick(null, last, last); // the last echelon has no duration
				// The five rows from the last echelon include its figures, where each duration
				// shows '-'.
				assertTrue(rowsText(echelons, last, last + 5).contains(i == 0 ? "|Minimum|-|Maximum|-|" : "|Durée moyenne|-|"));
			}
			// Two screens to pop after the echelons, one when only the cadres were shown.
			Screens.back(activity, i < 2 ? 2 : 1);
		}
	}

	@Test
	public void nameFilterThenACadreOrAGradeOpenedFromTheFilteredList() {
		ListView cadres = grid(R.id.buttonTerritorial);
		// filter() waits for the row count: "territoriaux" leaves 4 of the 5 territorial cadres.
		filter("territoriaux", 4);
		filter("techniciens", 1);
		assertEquals("Techniciens territoriaux|", rowsText(cadres));
		// The cadre opens in the whole list, its grades under it.
		cadres.performItemClick(null, 0, 0);
		assertEquals("Adjoints administratifs territoriaux|Rédacteurs territoriaux|Attachés territoriaux|Techniciens territoriaux|Technicien|"
				+ "Technicien principal de 2e classe|Technicien principal de 1re classe|Agents de police municipale|", rowsText(cadres));
		// The opened cadre is at index 3 of the whole list and shows the reverse arrow.
		assertEquals(R.drawable.arrow_reverse, arrow(cadres, 3));
		// While the cadre is expanded, the filter keeps both the cadre and its three grades, since
		// each contains "technicien".
		filter("technicien", 4);
		assertEquals("Techniciens territoriaux|Technicien|Technicien principal de 2e classe|Technicien principal de 1re classe|", rowsText(cadres));
		// Row 2 of the filtered list is the second grade; the echelons screen names it in CE_sub.
		cadres.performItemClick(null, 2, 2);
		echelons();
		assertEquals("Technicien principal de 2e classe", ((TextView) view(activity, R.id.CE_sub)).getText());
		Screens.back(activity, 1);

		// The clear button empties the text field; filtering on "xyz" then leaves no row.
		view(activity, R.id.clearButton).performClick();
		assertEquals("", ((EditText) view(activity, R.id.editText1)).getText().toString());
		filter("xyz", 0);
	}

	@Test
	public void noNetworkBeforeTheCadresOrBeforeTheEchelons() {
		Screens.network(activity, false);
		Screens.click(activity, R.id.buttonTerritorial);
		assertEquals(NO_NETWORK, alert());
		assertTrue(Screens.current(activity) instanceof RechercheGrillesIndiciairesFragment);

		Screens.network(activity, true);
		ListView cadres = grid(R.id.buttonTerritorial);
		cadres.performItemClick(null, 0, 0);
		// Drops the earlier dialog so the alert checked below comes from the grade tap.
		ShadowAlertDialog.reset();
		Screens.network(activity, false);
		// Row 1 is the first grade of the cadre just expanded, so this tap needs the echelons
		// download and gets the alert instead.
		Screens.tapRow(cadres, 1);
		assertEquals(NO_NETWORK, alert());
		assertTrue(Screens.current(activity) instanceof ListeCadreEmploisFragment);
		assertEquals("Grille territoriale", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void backBeforeTheCadresOrTheEchelonsCome() {
		// Each download ends after its screen is gone.
		Screens.whileDownloadsWait(() -> {
			Screens.click(activity, R.id.buttonTerritorial);
			Screens.back(activity, 1);
		});
		// Lets the delayed downloads end after their screens are gone; the test then checks that
		// the screen Back left is still current.
		Screens.pause(500);
		assertTrue(Screens.current(activity) instanceof RechercheGrillesIndiciairesFragment);
		// A fresh open of the same grid must still work after the abandoned download.
		ListView cadres = grid(R.id.buttonTerritorial);
		cadres.performItemClick(null, 0, 0);
		Screens.whileDownloadsWait(() -> {
			Screens.tapRow(cadres, 1);
			Screens.back(activity, 1);
		});
		Screens.pause(500);
		assertTrue(Screens.current(activity) instanceof ListeCadreEmploisFragment);
	}

	@Test
	public void stateSavedWhileTheEchelonsShow() {
		ListView cadres = grid(R.id.buttonTerritorial);
		cadres.performItemClick(null, 0, 0);
		cadres.performItemClick(null, 1, 1);
		echelons();
		// The app goes to the background: its saved state is parcelled, as Android does.
		Bundle state = new Bundle();
		// Saves the state as the platform would, then writes it to a Parcel: the test fails if any
		// saved value cannot be parcelled.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.recycle();
	}

	/** Taps a grid's button: its cadres once shown. */
	private ListView grid(int button) {
		Screens.click(activity, button);
		ListView list = view(activity, R.id.listCadresEmploi);
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return list;
	}

	/** The echelons screen a grade opened, once its list is shown. */
	private ListView echelons() {
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof ListeGradesFragment);
		ListView list = view(activity, R.id.listEchelons);
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** Filters the cadres by name: the list, once it shows that many rows. */
	private void filter(String name, int rows) {
		((EditText) view(activity, R.id.editText1)).setText(name);
		view(activity, R.id.buttonOK).performClick();
		ListView list = view(activity, R.id.listCadresEmploi);
		// The list is already shown here, so the wait is on the row count the filter must reach,
		// which may be 0.
		Screens.waitFor(() -> list.getAdapter().getCount() == rows);
	}

	/**
	 * Builds the row at that position through the adapter and returns the resource id its
	 * ImageView's drawable was made from, so arrow and arrow_reverse can be told apart.
	 */
	private static int arrow(ListView list, int position) {
		return shadowOf(((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}
}
