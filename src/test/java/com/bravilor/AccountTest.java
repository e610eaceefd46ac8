/*
 * Drives the app under Robolectric against the local site's accounts and checks the account flows
 * end to end: logging in and out, when the login button is enabled, the forgotten-password dialog,
 * and applying to an offer with a chosen CV and letter. Each test starts from
 * Screens.launchWithSession, and the private helpers below type into forms, tap cells and wait for
 * dialogs. Waits go through Screens.idle and Screens.waitFor because results appear only after
 * queued work has run. The dialog helper always picks the most recent shown AlertDialog, so a test
 * must dismiss one dialog before expecting the next.
 */
package com.bravilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.fragment.offres.ListCVLMFragment;
import com.bravilor.fragment.offres.OffreFragment;
import com.bravilor.objects.Offre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in, log out, forgotten password, apply to an offer; the accounts are the local site's. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Two seeded accounts. The expected rows show that the first has two CVs, two letters and four
	 * applications, while the second has none of any.
	 */
	private static final String CLAIRE = "claire.martin@example.org", PAUL = "paul.durand@example.org";

	@Test
	public void logInShowsNameDocumentsAndApplications() throws Exception {
		MainActivity activity = Screens.launchWithSession();
		Screens.open(activity, 0);
		ListView account = logIn(activity, CLAIRE, "Soleil2024");
		// subList(0, 13) checks only the first thirteen rows, so an application added by the apply
		// test, stored on the same local site, does not break this assertion.
		assertEquals(Arrays.asList("Se déconnecter", "Claire Martin claire.martin@example.org", "CV(s)",
				"CV attaché territorial 2024-01-15", "CV rédacteur principal 2024-03-02", "Lettre(s) de motivation",
				"Lettre service culturel 2024-01-16", "Lettre candidature spontanée 2024-02-20", "Candidatures",
				"Responsable du service finances En attente", "Assistant de direction En attente", "Médiateur culturel Transmise",
				"Juriste marchés publics Refusée"), rows(account).subList(0, 13));
		// Row 12 is the refused application; its detail text must be drawn in red.
		TextView refused = account.getAdapter().getView(12, null, account).findViewById(R.id.detail);
		assertEquals(account.getResources().getColor(R.color.red), refused.getCurrentTextColor());
		// Logging in must not leave the password stored in the MyPreferences file.
		assertFalse(activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getAll().containsKey("pwd"));
	}

	@Test
	public void loginButtonWaitsForAValidEmailAndAPasswordAndAWrongPasswordIsRefused() throws Exception {
		MainActivity activity = Screens.launchWithSession();
		View form = Screens.open(activity, 0).getView();
		EditText mail = form.findViewById(R.id.editText1), password = form.findViewById(R.id.editText2);
		Button login = form.findViewById(R.id.buttonLogin);
		assertFalse(login.isEnabled());
		// An address with no '@' keeps the button disabled even when a password is filled in.
		mail.setText("claire.martin.example.org");
		password.setText("Soleil2024");
		assertFalse(login.isEnabled());
		mail.setText(CLAIRE);
		assertTrue(login.isEnabled());
		password.setText("");
		assertFalse(login.isEnabled());

		shadowOf(activity).setCurrentFocus(password);
		// This password differs from the right one only in the case of its first letter, so login
		// fails, the "Connexion impossible" dialog appears, and the form stays on screen.
		password.setText("soleil2024");
		login.performClick();
		dialog("Connexion impossible").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(Screens.view(activity, R.id.buttonLogin));
	}

	@Test
	public void logOutFromTheTopCellBackToTheLoginForm() throws Exception {
		MainActivity activity = Screens.launchWithSession();
		Screens.open(activity, 0);
		ListView account = logIn(activity, PAUL, "Lavande77");
		assertEquals(Arrays.asList("Se déconnecter", "Paul Durand paul.durand@example.org", "CV(s)", "Aucun CV",
				"Lettre(s) de motivation", "Aucune lettre de motivation", "Candidatures", "Aucune candidature"), rows(account));
		logOut(activity);
		assertNotNull(Screens.view(activity, R.id.buttonLogin));
	}

	@Test
	public void forgottenPasswordOfAKnownAddress() throws Exception {
		assertEquals("Mot de passe envoyé", recoverPassword(Screens.launchWithSession(), CLAIRE));
	}

	@Test
	public void forgottenPasswordOfAnUnknownAddress() throws Exception {
		assertEquals("L'adresse e-mail saisie n'existe pas dans la base de données. Veuillez vérifier votre saisie.",
				recoverPassword(Screens.launchWithSession(), "inconnu@example.org"));
	}

	@Test
	public void applyWithACvAndALetterThenTheAccountListsIt() throws Exception {
		MainActivity activity = Screens.launchWithSession();
		Screens.open(activity, 0);
		logIn(activity, CLAIRE, "Soleil2024");
		// The count is taken before applying, so the new record is found at this index whatever
		// earlier tests have written.
		int recorded = LocalSite.records("applications.tsv").size();
		openOffer(activity, "bibliothécaire").findViewById(R.id.buttonPostuler).performClick();
		Screens.idle();
		View screen = Screens.current(activity).getView();
		assertTrue(Screens.current(activity) instanceof ListCVLMFragment);
		ListView choices = screen.findViewById(R.id.listeCVLM);
		Button apply = screen.findViewById(R.id.button1);
		assertEquals(Arrays.asList("Choisissez un CV", "CV attaché territorial", "CV rédacteur principal",
				"Choisissez une lettre de motivation", "Lettre service culturel", "Lettre candidature spontanée"), rows(choices));
		// Row 2 is the second CV; rows 0 and 3 are headers. With only a CV chosen, the apply
		// button stays disabled.
		tap(choices, 2);
		assertFalse(apply.isEnabled());
		tap(choices, 5);
		assertTrue(apply.isEnabled());
		// A chosen cell gets a ColorDrawable background. The other letter, at row 4, must not have
		// one, so only a single letter is marked.
		Screens.waitFor(() -> choices.getChildAt(5).getBackground() instanceof ColorDrawable);
		assertFalse(choices.getChildAt(4).getBackground() instanceof ColorDrawable);

		apply.performClick();
		dialog("Confirmation").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("Candidature effectuée").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		List<String> records = LocalSite.records("applications.tsv");
		assertEquals(recorded + 1, records.size());
		// The record starts with the e-mail and offer 81229, the one found by openOffer, followed
		// by the two further ids the app sends, all separated by tabs.
		assertEquals(CLAIRE + "\t81229\t5013\t6022", records.get(recorded));
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof OffreFragment);

		// Logging out and back in reloads the account from the site, so the new application shows
		// up as the last row, still waiting.
		Screens.open(activity, 0);
		logOut(activity);
		List<String> rows = rows(logIn(activity, CLAIRE, "Soleil2024"));
		assertEquals("Bibliothécaire jeunesse En attente", rows.get(rows.size() - 1));
	}

	@Test
	public void applyNeedsAnAccountDocumentsAndANetwork() throws Exception {
		MainActivity activity = Screens.launchWithSession();
		// With no one logged in, applying stops at the "Information" dialog.
		openOffer(activity, "bibliothécaire").findViewById(R.id.buttonPostuler).performClick();
		dialog("Information").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Screens.open(activity, 0);
		logIn(activity, PAUL, "Lavande77");
		Screens.back(activity, 1);
		// The second account has no CV and no letter, so applying stops at "Contenu manquant".
		Screens.view(activity, R.id.buttonPostuler).performClick();
		dialog("Contenu manquant").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Screens.open(activity, 0);
		logOut(activity);
		logIn(activity, CLAIRE, "Soleil2024");
		Screens.back(activity, 1);
		// With the network off, the app reports the missing connection and the offer screen stays
		// in place.
		Screens.network(activity, false);
		Screens.view(activity, R.id.buttonPostuler).performClick();
		assertTrue(shadowOf(dialog("Erreur")).getMessage().toString().startsWith("Une connexion Internet est nécessaire"));
		assertTrue(Screens.current(activity) instanceof OffreFragment);
	}

	/** Types the e-mail and the password in the login form of Mon compte, taps the button and waits for the account list. */
	private static ListView logIn(MainActivity activity, String mail, String password) {
		View form = Screens.current(activity).getView();
		((EditText) form.findViewById(R.id.editText1)).setText(mail);
		EditText field = form.findViewById(R.id.editText2);
		shadowOf(activity).setCurrentFocus(field);
		field.setText(password);
		form.findViewById(R.id.buttonLogin).performClick();
		// The account list appears only after the login answer arrives, so the test waits for its
		// view instead of idling once.
		Screens.waitFor(() -> activity.findViewById(R.id.listAccountData) != null);
		return (ListView) activity.findViewById(R.id.listAccountData);
	}

	/** Taps the top cell of the account list and confirms. */
	private static void logOut(MainActivity activity) {
		((ListView) activity.findViewById(R.id.listAccountData)).performItemClick(null, 0, 0);
		// Logging out takes two dialogs: a confirmation, then a notice that has to be dismissed.
		dialog("Déconnexion").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("Déconnexion réussie").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
	}

	/** Sends an address from the forgotten-password dialog; the title of the answer, or its message for an error. */
	private static String recoverPassword(MainActivity activity, String mail) {
		Screens.open(activity, 0).getView().findViewById(R.id.buttonForgotenMdp).performClick();
		AlertDialog ask = dialog("Mot de passe oublié");
		((EditText) shadowOf(ask).getView()).setText(mail);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		AlertDialog answer = dialog(null);
		// A failed lookup shows an "Erreur" dialog whose message gives the reason, so the message
		// is returned in that case; a success is identified by its title alone.
		return "Erreur".equals(shadowOf(answer).getTitle().toString()) ? shadowOf(answer).getMessage().toString() : shadowOf(answer).getTitle().toString();
	}

	/** Searches offers by keywords from the job search and opens the first result. */
	private static View openOffer(MainActivity activity, String keywords) {
		View search = Screens.open(activity, 1).getView();
		((EditText) search.findViewById(R.id.editText1)).setText(keywords);
		search.findViewById(R.id.buttonRecherche).performClick();
		Screens.idle();
		ListView results = Screens.view(activity, R.id.listeOffres);
		Screens.waitFor(() -> results.getVisibility() == View.VISIBLE);
		// The first result must be offer 81229, the id that the application record check expects.
		assertEquals("81229", ((Offre) results.getAdapter().getItem(0)).getIdOffre());
		Screens.tapRow(results, 0);
		return Screens.current(activity).getView();
	}

	/** Waits for a dialog to show (its title checked unless null) and returns it. */
	private static AlertDialog dialog(String title) {
		Screens.idle();
		// The most recent dialog may be one already dismissed, so it must also be showing before
		// it is returned.
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (title != null)
			assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** Taps a cell of a laid-out list. */
	private static void tap(ListView list, int position) {
		// getChildAt sees only rows that have been laid out, so the test waits until the list has
		// laid out past the position.
		Screens.waitFor(() -> list.getChildCount() > position);
		list.getChildAt(position).performClick();
		Screens.idle();
	}

	/** What each row of a list shows: the texts of its views, joined by spaces. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(Screens.rowText(list, i).replace('|', ' ').trim());
		return rows;
	}
}
