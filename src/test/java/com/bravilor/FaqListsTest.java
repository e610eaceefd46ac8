package com.bravilor;

import static com.bravilor.ArticlesTest.alert;
import static com.bravilor.ArticlesTest.pause;
import static com.bravilor.ArticlesTest.row;
import static com.bravilor.ArticlesTest.rows;
import static com.bravilor.ArticlesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilor.fragment.faq.FAQFragment;
import com.bravilor.fragment.faq.FAQListeQuestionsFragment;
import com.bravilor.fragment.faq.FAQQuestionAnswersFragment;
import com.bravilor.fragment.faq.FAQRechercheFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: the FAQ search and lists, down to a question with its answers, against the local site. */
@RunWith(RobolectricTestRunner.class)
public class FaqListsTest {
	private static final String NO_NETWORK = "Une connexion Internet est nécessaire pour effectuer la recherche.";
	private MainActivity activity;

	@Before
	public void faq() throws Exception {
		LocalSite.start();
		activity = Screens.launch();
		ArticlesTest.network(activity, true);
		Screens.open(activity, 4);
	}

	@Test
	public void searchByKeywordsFonctionPubliqueAndCategorieThenAQuestionWithItsAnswer() {
		view(R.id.buttonRechercheFAQ).performClick();
		Screens.idle();
		assertEquals("FAQ - Recherche", activity.getSupportActionBar().getTitle());
		choose(0, 1);
		choose(1, 3);
		assertEquals("Fonction|Territoriale|Catégorie|Congés|", rows((ListView) view(R.id.listView1)));
		((EditText) view(R.id.editText1)).setText("congé");
		ListView list = questions(R.id.buttonRecherche);
		assertEquals("CONGÉ DE PATERNITÉ|Congés|Combien de jours dure le congé de paternité d'un agent territorial ?|"
				+ "Voir la réponse ou ajouter la vôtre.|CONGÉ BONIFIÉ|Congés|Qui peut bénéficier d'un congé bonifié ?|"
				+ "Voir la réponse ou ajouter la vôtre.|", rows(list));

		list.performItemClick(null, 0, 0);
		assertEquals("Question|CONGÉ DE PATERNITÉ|Congés|Combien de jours dure le congé de paternité d'un agent territorial ?|"
				+ "1 réponse|Onze jours consécutifs, dix-huit en cas de naissances multiples.|", rows(question()));
	}

	@Test
	public void latestQuestionsAndLatestAnswersPagedWithTheirCountLabels() {
		ListView questions = questions(R.id.buttonDernieresQuestions);
		assertEquals("Dernières questions", activity.getSupportActionBar().getTitle());
		assertEquals("CONTRAT À DURÉE INDÉTERMINÉE|RECLASSEMENT APRÈS UN CONCOURS|", texts(questions, R.id.titre, 2));
		assertTrue(row(questions, 0).endsWith("|Aucune réponse pour l'instant.|"));
		for (int count : new int[] {20, 25}) {
			questions.setSelection(questions.getAdapter().getCount() - 1);
			Screens.waitFor(() -> questions.getAdapter().getCount() == count);
		}
		assertTrue(row(questions, 24).startsWith("AVANCEMENT D'ÉCHELON|"));
		questions.performItemClick(null, 0, 0);
		ListView none = question();
		assertEquals("Aucune réponse|", row(none, 4));
		assertEquals(5, none.getAdapter().getCount());
		back();
		back();

		ListView answers = questions(R.id.buttonDernieresReponses);
		assertEquals("Dernières réponses", activity.getSupportActionBar().getTitle());
		assertEquals("REPOS ENTRE DEUX GARDES|REPORT DES CONGÉS ANNUELS|", texts(answers, R.id.titre, 2));
		assertTrue(row(answers, 1).endsWith("|Voir les 3 réponses ou ajouter la vôtre.|"));
		answers.performItemClick(null, 1, 1);
		ListView three = question();
		assertEquals(8, three.getAdapter().getCount());
		assertEquals("3 réponses|Le report est possible avec l'accord du chef d'établissement.|", rows(three, 4, 6));
		back();
		back();

		// The fonction publique alone.
		view(R.id.buttonRechercheFAQ).performClick();
		Screens.idle();
		choose(0, 2);
		ListView hosp = questions(R.id.buttonRecherche);
		assertEquals(7, hosp.getAdapter().getCount());
		assertEquals("REPOS ENTRE DEUX GARDES|REPORT DES CONGÉS ANNUELS|RETRAITE ANTICIPÉE POUR CARRIÈRE LONGUE|", texts(hosp, R.id.titre, 3));
	}

	@Test
	public void noNetworkNoResultResetAndALostConnectionWhilePaging() {
		ArticlesTest.network(activity, false);
		view(R.id.buttonDernieresQuestions).performClick();
		Screens.idle();
		assertEquals(NO_NETWORK, alert());
		assertTrue(Screens.current(activity) instanceof FAQFragment);

		view(R.id.buttonRechercheFAQ).performClick();
		Screens.idle();
		choose(1, 13);
		((EditText) view(R.id.editText1)).setText("xyz");
		ShadowAlertDialog.reset();
		view(R.id.buttonRecherche).performClick();
		Screens.idle();
		assertEquals(NO_NETWORK, alert());
		assertTrue(Screens.current(activity) instanceof FAQRechercheFragment);

		ArticlesTest.network(activity, true);
		ListView list = questions(R.id.buttonRecherche);
		pause(1000);
		assertEquals("Aucune question ne correspond à votre recherche.|", rows(list));
		list.performItemClick(null, 0, 0);
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof FAQListeQuestionsFragment);
		back();
		view(R.id.buttonRemiseZero).performClick();
		assertEquals("Fonction|Toutes|Catégorie|Toutes|", rows((ListView) view(R.id.listView1)));
		assertEquals("", ((EditText) view(R.id.editText1)).getText().toString());
		back();

		ListView answers = questions(R.id.buttonDernieresReponses);
		ArticlesTest.network(activity, false);
		answers.setSelection(9);
		Screens.idle();
		assertEquals("Problème de connexion. Faites défiler pour réessayer.|", row(answers, 10));
		ArticlesTest.network(activity, true);
		answers.setSelection(10);
		Screens.waitFor(() -> answers.getAdapter().getCount() >= 20);
		assertTrue(row(answers, 10).startsWith("CONGÉ BONIFIÉ|"));
	}

	private View view(int id) {
		return Screens.current(activity).getView().findViewById(id);
	}

	private void back() {
		activity.onBackPressed();
		Screens.idle();
	}

	/** On the search screen, taps a criterion's row, then a value of its list. */
	private void choose(int criterion, int value) {
		((ListView) view(R.id.listView1)).performItemClick(null, criterion, criterion);
		Screens.idle();
		((ListView) view(R.id.listeCriteres)).performItemClick(null, value, value);
		Screens.idle();
	}

	/** Taps a button: the list of questions it opened, once shown. */
	private ListView questions(int button) {
		view(button).performClick();
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof FAQListeQuestionsFragment);
		ListView list = (ListView) view(R.id.listeQuestionsFAQ);
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** The question screen a tap opened. */
	private ListView question() {
		Screens.idle();
		assertTrue(Screens.current(activity) instanceof FAQQuestionAnswersFragment);
		assertEquals("Question", activity.getSupportActionBar().getTitle());
		return (ListView) view(R.id.listQuestionAnswers);
	}
}
