/*
 * Drives the FAQ section of MainActivity under Robolectric against the local site started before
 * each test, checking screens mostly by the texts of their list rows. Each test begins on drawer
 * entry 4 and reaches the search criteria, the question lists and a question with its answers
 * through choose, questions and question. These helpers tap, assert which fragment is current and
 * wait until the list is shown. Other checks turn the network off or stop the local site to reach
 * alerts and retry rows, and one test runs FAQParser on its own against an XML snippet.
 */
package com.bravilor;

import static com.bravilor.Screens.alert;
import static com.bravilor.Screens.columnText;
import static com.bravilor.Screens.rowText;
import static com.bravilor.Screens.rowsText;
import static com.bravilor.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilor.fragment.faq.FAQFragment;
import com.bravilor.fragment.faq.FAQListeQuestionsFragment;
import com.bravilor.fragment.faq.FAQQuestionAnswersFragment;
import com.bravilor.fragment.faq.FAQRechercheFragment;
import com.bravilor.parser.FAQParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The FAQ search and lists, down to a question with its answers, against the local site. */
@RunWith(RobolectricTestRunner.class)
public class FaqListsTest {
	private static final String NO_NETWORK = "Une connexion Internet est nécessaire pour effectuer la recherche.";
	private MainActivity activity;

	@Before
	public void faq() throws Exception {
		// LocalSite.start returns at once when something already answers on the loopback port, so
		// calling it before every test starts the site only once per JVM.
		LocalSite.start();
		activity = Screens.launch();
		// Drawer position 4 is the FAQ entry, as NavigationTest checks entry by entry.
		Screens.open(activity, 4);
	}

	@Test
	public void searchByKeywordsFonctionPubliqueAndCategorieThenAQuestionWithItsAnswer() {
		Screens.click(activity, R.id.buttonRechercheFAQ);
		assertEquals("FAQ - Recherche", activity.getSupportActionBar().getTitle());
		// Criterion row 0 takes value 1 and criterion row 1 takes value 3; the assertion below
		// shows these are Territoriale and Congés.
		choose(0, 1);
		choose(1, 3);
		assertEquals("Fonction|Territoriale|Catégorie|Congés|", rowsText(view(activity, R.id.listView1)));
		((EditText) view(activity, R.id.editText1)).setText("congé");
		ListView list = questions(R.id.buttonRecherche);
		assertEquals("CONGÉ DE PATERNITÉ|Congés|Combien de jours dure le congé de paternité d'un agent territorial ?|"
				+ "Voir la réponse ou ajouter la vôtre.|CONGÉ BONIFIÉ|Congés|Qui peut bénéficier d'un congé bonifié ?|"
				+ "Voir la réponse ou ajouter la vôtre.|", rowsText(list));

		// Opens the first result, CONGÉ DE PATERNITÉ; question() waits for its screen before
		// reading it.
		list.performItemClick(null, 0, 0);
		assertEquals("Question|CONGÉ DE PATERNITÉ|Congés|Combien de jours dure le congé de paternité d'un agent territorial ?|"
				+ "1 réponse|Onze jours consécutifs, dix-huit en cas de naissances multiples.|", rowsText(question()));
	}

	@Test
	public void latestQuestionsAndLatestAnswersPagedWithTheirCountLabels() {
		ListView questions = questions(R.id.buttonDernieresQuestions);
		assertEquals("Dernières questions", activity.getSupportActionBar().getTitle());
		// Only the titre column of the first two rows is compared, in list order.
		assertEquals("CONTRAT À DURÉE INDÉTERMINÉE|RECLASSEMENT APRÈS UN CONCOURS|", columnText(questions, R.id.titre, 2));
		assertTrue(rowText(questions, 0).endsWith("|Aucune réponse pour l'instant.|"));
		// Two scrolls to the end, with 20 and then 25 passed, before row 24 is read, so the list
		// must by then hold more than one page.
		Screens.scrollToEnd(questions, 20);
		Screens.scrollToEnd(questions, 25);
		assertTrue(rowText(questions, 24).startsWith("AVANCEMENT D'ÉCHELON|"));
		questions.performItemClick(null, 0, 0);
		ListView none = question();
		// A question without answers has 5 rows, the last of which (index 4) is the "Aucune
		// réponse" row.
		assertEquals("Aucune réponse|", rowText(none, 4));
		assertEquals(5, none.getAdapter().getCount());
		// Two screens are popped, the question and the list, which leaves FAQFragment with its
		// buttons.
		Screens.back(activity, 2);

		ListView answers = questions(R.id.buttonDernieresReponses);
		assertEquals("Dernières réponses", activity.getSupportActionBar().getTitle());
		assertEquals("REPOS ENTRE DEUX GARDES|REPORT DES CONGÉS ANNUELS|", columnText(answers, R.id.titre, 2));
		assertTrue(rowText(answers, 1).endsWith("|Voir les 3 réponses ou ajouter la vôtre.|"));
		answers.performItemClick(null, 1, 1);
		ListView three = question();
		assertEquals(8, three.getAdapter().getCount());
		// The range end is exclusive, so rows 4 and 5 are read: the count row and the first
		// answer.
		assertEquals("3 réponses|Le report est possible avec l'accord du chef d'établissement.|", rowsText(three, 4, 6));
		Screens.back(activity, 2);

		// The fonction publique alone.
		Screens.click(activity, R.id.buttonRechercheFAQ);
		// Only criterion 0 is set, with no category and no keywords; that alone yields 7
		// questions.
		choose(0, 2);
		ListView hosp = questions(R.id.buttonRecherche);
		assertEquals(7, hosp.getAdapter().getCount());
		assertEquals("REPOS ENTRE DEUX GARDES|REPORT DES CONGÉS ANNUELS|RETRAITE ANTICIPÉE POUR CARRIÈRE LONGUE|", columnText(hosp, R.id.titre, 3));
	}

	@Test
	public void noNetworkNoResultResetAndALostConnectionWhilePaging() throws Exception {
		// With the network off, the list button shows the alert and never pushes a list screen.
		Screens.network(activity, false);
		Screens.click(activity, R.id.buttonDernieresQuestions);
		assertEquals(NO_NETWORK, alert());
		assertTrue(Screens.current(activity) instanceof FAQFragment);

		Screens.click(activity, R.id.buttonRechercheFAQ);
		choose(1, 13);
		((EditText) view(activity, R.id.editText1)).setText("xyz");
		// Clears the dialog left by the list button, so the alert checked next can only come from
		// the search button.
		ShadowAlertDialog.reset();
		Screens.click(activity, R.id.buttonRecherche);
		assertEquals(NO_NETWORK, alert());
		assertTrue(Screens.current(activity) instanceof FAQRechercheFragment);

		Screens.network(activity, true);
		ListView list = questions(R.id.buttonRecherche);
		// Gives the search time to fill its single message row before that row is read.
		Screens.pause(1000);
		assertEquals("Aucune question ne correspond à votre recherche.|", rowsText(list));
		// Tapping the "no question" row opens nothing: the list screen stays current.
		Screens.tapRow(list, 0);
		assertTrue(Screens.current(activity) instanceof FAQListeQuestionsFragment);
		Screens.back(activity, 1);
		// Remise à zéro puts both criteria back to Toutes and also empties the keywords field.
		view(activity, R.id.buttonRemiseZero).performClick();
		assertEquals("Fonction|Toutes|Catégorie|Toutes|", rowsText(view(activity, R.id.listView1)));
		assertEquals("", ((EditText) view(activity, R.id.editText1)).getText().toString());
		Screens.back(activity, 1);

		ListView answers = questions(R.id.buttonDernieresReponses);
		// The network goes off after the first page, so moving the selection near the end asks for
		// a page that fails.
		Screens.network(activity, false);
		answers.setSelection(9);
		Screens.idle();
		// The failed page leaves a retry row at index 10, right after the first 10 questions.
		assertEquals("Problème de connexion. Faites défiler pour réessayer.|", rowText(answers, 10));
		Screens.network(activity, true);
		// Selecting the retry row again with the network back loads the next page in its place,
		// filling rows 10 to 19.
		answers.setSelection(10);
		Screens.waitFor(() -> answers.getAdapter().getCount() >= 20);
		assertTrue(rowText(answers, 10).startsWith("CONGÉ BONIFIÉ|"));
		Screens.back(activity, 1);

		// With the site stopped, questions() still returns once the list is visible; the finally
		// block restarts the site even if an assertion fails, so the later tests find it.
		LocalSite.stop();
		ListView latest;
		try {
			latest = questions(R.id.buttonDernieresQuestions);
		} finally {
			LocalSite.start();
		}
		// Selecting a row after the restart brings the first page of 10 questions in.
		latest.setSelection(0);
		Screens.waitFor(() -> latest.getAdapter().getCount() >= 10);
	}

	/** On the search screen, taps a criterion's row, then a value of its list. */
	private void choose(int criterion, int value) {
		Screens.tapRow(view(activity, R.id.listView1), criterion);
		// The value list listeCriteres exists only after the tap above has opened the criterion's
		// screen.
		Screens.tapRow(view(activity, R.id.listeCriteres), value);
	}

	/** Taps a button: the list of questions it opened, once shown. */
	private ListView questions(int button) {
		Screens.click(activity, button);
		assertTrue(Screens.current(activity) instanceof FAQListeQuestionsFragment);
		ListView list = view(activity, R.id.listeQuestionsFAQ);
		// Returns only once the list is visible, so callers read its rows after the first page has
		// arrived.
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** The question screen a tap opened. */
	private ListView question() {
		// Lets the tap's screen change run first, so the fragment and the title checked below are
		// the new ones.
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof FAQQuestionAnswersFragment);
		assertEquals("Question", activity.getSupportActionBar().getTitle());
		return view(activity, R.id.listQuestionAnswers);
	}

	@Test
	public void contentWithAnEntityEndingWithAnAmpersand() {
		FAQParser parser = new FAQParser();
		// The content holds an escaped entity and ends with an escaped bare ampersand; the
		// assertion expects the entity shown as '•' and the final '&' kept as it is.
		parser.getElements("<item><id>1</id><titre>RTT</titre><contenu>l&amp;#39;agent et la RTT &amp;</contenu></item>");
		assertEquals("l•agent et la RTT &", parser.getQuestions().get(0).getContenu());
	}
}
