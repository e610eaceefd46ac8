/*
 * Checks the salary calculator, the drawer's row at position 3, by driving it under Robolectric.
 * Each test opens that section through Screens and keeps its root view in screen. It then fills
 * fields with type, and calcul taps the calculate button and returns the alert's message. Every
 * helper reads screen, so a test must set it before using them and set it again after reopening
 * the section, as the second test does.
 */
package com.bravilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilor.fragment.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SalaryCalculatorTest {

	/**
	 * Root view of the calculator fragment under test; it is null until a test assigns it, so
	 * calling a helper before that throws.
	 */
	private View screen;

	private void type(int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private String field(int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Taps calculate, runs the main looper so the result dialog appears, and returns its message;
	 * Screens.alert fails unless that dialog is showing. Dismissing it means a later tap that
	 * opens no new dialog finds this one closed and fails, instead of returning a stale message.
	 */
	private String calcul() {
		screen.findViewById(R.id.buttonCalcul).performClick();
		Screens.idle();
		String message = Screens.alert();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}

	/**
	 * A row counts as chosen when its R.id.test child is visible; getChildAt reads only laid-out
	 * row views, so the row must be on screen.
	 */
	private boolean checked(ListView rows, int row) {
		return rows.getChildAt(row).findViewById(R.id.test).getVisibility() == View.VISIBLE;
	}

	@Test
	public void titulaireGetsHisNetSalary() {
		MainActivity activity = Screens.launch();
		screen = Screens.open(activity, 3).getView();
		type(R.id.editTextIndiceMajore, "400");
		type(R.id.editTextNBI, "20");
		type(R.id.editTextRISF, "300");
		// 400 × 4.6303 = 1852.12; gross 2172.12 − CSG 160.06 − CRDS 10.67 − CNRACL 9.54 % of 1872.12 (178.60)
		// − RAFP min(5 % of 300, 20 % of 1852.12) = 15
		assertEquals("Votre salaire est de 1 807.79 €", calcul());
		// A decimal separator alone is no number.
		type(R.id.editTextNBI, ".");
		assertEquals("Merci de vérifier les données saisies.", calcul());
	}

	@Test
	public void secondStatusKeepsItsFieldWhenTheScreenOpensAgain() {
		MainActivity activity = Screens.launch();
		ListView rows = (ListView) Screens.open(activity, 3).getView().findViewById(R.id.listViewSimulateurSalaire);
		// Chooses the second status, then reopens the section; the fourth field and the shorter
		// hint must still be there.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		screen = Screens.open(activity, 3).getView();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.editTextSF).getVisibility());
		assertEquals("Votre régime indemnitaire (€)", ((EditText) screen.findViewById(R.id.editTextRISF)).getHint().toString());
	}

	@Test
	public void secondStatusClearButtonsResetAndMoreInformation() {
		MainActivity activity = Screens.launch();
		screen = Screens.open(activity, 3).getView();
		ListView rows = (ListView) screen.findViewById(R.id.listViewSimulateurSalaire);
		EditText riSf = (EditText) screen.findViewById(R.id.editTextRISF);
		// On a fresh screen the first status is chosen, editTextSF is hidden and the RISF hint
		// includes the family supplement.
		assertTrue(checked(rows, 0) && !checked(rows, 1));
		assertEquals(View.GONE, screen.findViewById(R.id.editTextSF).getVisibility());
		assertEquals("Votre régime indemnitaire et supplément familial (€)", riSf.getHint().toString());

		// Choosing row 1 unchecks row 0, shows the fourth field and drops the supplement from the
		// hint.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Screens.idle();
		assertTrue(!checked(rows, 0) && checked(rows, 1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.editTextSF).getVisibility());
		assertEquals("Votre régime indemnitaire (€)", riSf.getHint().toString());
		type(R.id.editTextIndiceMajore, "400");
		type(R.id.editTextNBI, "20");
		type(R.id.editTextRISF, "300");
		// The fourth field is missing.
		assertEquals("Merci de vérifier les données saisies.", calcul());
		type(R.id.editTextSF, "100");
		// 2172.12 − CSG 160.06 − CRDS 10.67 − 0.245625 % (5.34) − 6.58 % of 1852.12 (121.87)
		// − 2.64 % of (2172.12 − 100) (54.70) − 0.75 % (16.29)
		assertEquals("Votre salaire est de 1 803.19 €", calcul());

		// A clear button empties its field and hides itself.
		View clear = screen.findViewById(R.id.clearButton2);
		// clearButton2 belongs to editTextNBI and shows while that field holds text, here "20".
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", field(R.id.editTextNBI));
		assertEquals(View.GONE, clear.getVisibility());
		// With NBI emptied, the inputs are incomplete again.
		assertEquals("Merci de vérifier les données saisies.", calcul());

		// Reset returns the status to the first row, empties every field and hides each clear
		// button.
		screen.findViewById(R.id.buttonRemiseZero).performClick();
		Screens.idle();
		assertTrue(checked(rows, 0) && !checked(rows, 1));
		// The two arrays pair by index: each clear button with the field it empties.
		int[] fields = {R.id.editTextIndiceMajore, R.id.editTextNBI, R.id.editTextRISF, R.id.editTextSF};
		int[] clears = {R.id.clearButton, R.id.clearButton2, R.id.clearButton3, R.id.clearButton4};
		for (int i = 0; i < 4; i++) {
			assertEquals("", field(fields[i]));
			assertEquals(View.GONE, screen.findViewById(clears[i]).getVisibility());
		}

		screen.findViewById(R.id.moreInformation).performClick();
		Screens.idle();
		WebFragment web = (WebFragment) Screens.current(activity);
		assertEquals("Calcul du salaire", activity.getSupportActionBar().getTitle());
		// Robolectric's WebView shadow records the last URL asked for, so this check needs no
		// network.
		assertEquals("http://www.site.example/salaire-fonction-publique#elements-salaire",
				shadowOf((WebView) web.getView().findViewById(R.id.webViewWebFragment)).getLastLoadedUrl());
	}
}
