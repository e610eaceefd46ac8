/*
 * Sends a new FAQ question and an answer through MainActivity's FAQ section (drawer entry 4) with
 * a session against LocalSite, and checks the alerts raised when the network or the site is
 * missing. The send button enables only when the form is complete. A wrong captcha is sent first
 * and must be refused; code() then reads the right one from the site's captchas.tsv record for the
 * activity's session cookie. last() reads the submitted record back from remarks.tsv, and send()
 * waits for a new alert dialog, returns its message and dismisses it.
 */
package com.bravilor;

import static com.bravilor.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.fragment.ListeCriteresFragment;
import com.bravilor.fragment.faq.FAQFragment;
import com.bravilor.fragment.faq.FAQListeQuestionsFragment;
import com.bravilor.fragment.faq.FAQNouvelleQuestionFragment;
import com.bravilor.fragment.faq.FAQQuestionAnswersFragment;
import com.bravilor.objects.FAQQuestion;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FaqContributionTest {

	/**
	 * Six characters, used whole where a well-formed code must be refused, and cut to five where
	 * the form must stay incomplete.
	 */
	static final String WRONG = "000000"; // no 0 among the site's captcha characters

	@Test
	public void askQuestionWithWrongThenRightCaptcha() throws Exception {
		MainActivity activity = faq();
		Screens.click(activity, R.id.buttonNouvelleQuestion);
		Screens.waitFor(() -> Screens.current(activity) instanceof FAQNouvelleQuestionFragment);
		View form = Screens.current(activity).getView();
		// The captcha image is already loaded when the form opens, and the public-service options
		// are shown.
		assertTrue(((ImageView) form.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
		assertTrue(Screens.shows(form, "Territoriale") && Screens.shows(form, "Autre"));

		// Each pick goes to a criteria list and back, so the form view is read again from the
		// current fragment.
		form = pick(activity, R.id.layoutFonctionPublique, 2);
		form = pick(activity, R.id.layoutCategorie, 12);
		// Entry 2 of the first list gives "Etat" and entry 12 of the second gives "Retraite".
		assertEquals("Etat", text(form, R.id.valeurFonctionPublique));
		assertEquals("Retraite", text(form, R.id.valeurCategorie));

		Button send = (Button) form.findViewById(R.id.buttonEnvoi);
		fill(form, R.id.titreField, "Cumul");
		fill(form, R.id.questionField, "Puis-je cumuler ma pension et un emploi ?");
		fill(form, R.id.mailField, "paul.durand@example.org");
		// The button state after each change: with a five-character code it stays off, with a
		// four-character title and a full code it stays off, and with the longer title it comes
		// on.
		fill(form, R.id.capchaField, WRONG.substring(1));
		assertFalse(send.isEnabled());
		fill(form, R.id.titreField, "Cumu");
		fill(form, R.id.capchaField, WRONG);
		assertFalse(send.isEnabled());
		fill(form, R.id.titreField, "Cumul emploi retraite");
		assertTrue(send.isEnabled());

		// A refused code empties the captcha field, so send is disabled again until a new code is
		// typed.
		assertTrue(send(send).contains("Veuillez vérifier le code de confirmation"));
		assertEquals("", text(form, R.id.capchaField));
		assertFalse(send.isEnabled());
		fill(form, R.id.capchaField, code(activity));
		assertTrue(send(send).startsWith("Votre question a bien été envoyée"));
		// Tab-separated as the site stores it; the second field stays empty for a question, where
		// an answer record carries the question's id.
		assertEquals("GI_QUESTION\t\t13\tETAT\tCumul emploi retraite\tPuis-je cumuler ma pension et un emploi ?\tpaul.durand@example.org", last("remarks.tsv"));
		assertTrue(Screens.current(activity) instanceof FAQFragment);

		// The new question heads the latest questions, and its cell shows the title in capitals.
		ListView list = questions(activity, R.id.buttonDernieresQuestions);
		assertEquals("Cumul emploi retraite", ((FAQQuestion) list.getAdapter().getItem(0)).getTitre());
		assertTrue(Screens.shows(list.getChildAt(0), "CUMUL EMPLOI RETRAITE"));
	}

	@Test
	public void answerQuestionWithWrongThenRightCaptcha() throws Exception {
		MainActivity activity = faq();
		open(activity, questions(activity, R.id.buttonDernieresQuestions), "Congé de paternité");
		FAQQuestionAnswersFragment page = (FAQQuestionAnswersFragment) Screens.current(activity);
		ListView list = (ListView) page.getView().findViewById(R.id.listQuestionAnswers);
		// The page has 6 rows; clicking position 1 adds the answer form as a 7th row, whose last
		// child holds the send button.
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		// The captcha image for the answer form is fetched asynchronously.
		Screens.waitFor(() -> page.imageView != null && page.imageView.getDrawable() != null);
		assertEquals(7, list.getAdapter().getCount());
		assertSame(page.sendButton, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.buttonEnvoi));
		assertTrue(page.imageView.getDrawable() instanceof BitmapDrawable);

		String answer = "Il dure 25 jours depuis juillet 2021.";
		page.questionField.setText(answer);
		// An address without a domain suffix keeps send disabled; the full address enables it.
		page.mailField.setText("claire.martin@example");
		page.capchaField.setText(WRONG);
		assertFalse(page.sendButton.isEnabled());
		page.mailField.setText("claire.martin@example.org");
		assertTrue(page.sendButton.isEnabled());
		assertTrue(send(page.sendButton).contains("Veuillez vérifier le code de confirmation"));
		assertEquals("", page.capchaField.getText().toString());
		assertFalse(page.sendButton.isEnabled());

		page.capchaField.setText(code(activity));
		assertTrue(page.sendButton.isEnabled());
		assertTrue(send(page.sendButton).startsWith("Votre réponse a bien été envoyée"));
		// 221 is the question's id; the question's own fields stay empty in an answer record.
		assertEquals("GI_ANSWER\t221\t\t\t\t" + answer + "\tclaire.martin@example.org", last("remarks.tsv"));
		assertTrue(Screens.current(activity) instanceof FAQListeQuestionsFragment);

		Screens.back(activity, 1);
		// The answered question heads the latest answers, and its page now counts 2 answers,
		// including this one.
		ListView answered = questions(activity, R.id.buttonDernieresReponses);
		assertEquals("Congé de paternité", ((FAQQuestion) answered.getAdapter().getItem(0)).getTitre());
		open(activity, answered, "Congé de paternité");
		list = view(activity, R.id.listQuestionAnswers);
		assertTrue(Screens.shows(list, "2 réponses") && Screens.shows(list, answer));
	}

	@Test
	public void noNetworkAlerts() throws Exception {
		MainActivity activity = faq();
		ListView list = questions(activity, R.id.buttonDernieresQuestions);
		Screens.network(activity, false);
		Screens.tapRow(list, 0);
		ListView page = view(activity, R.id.listQuestionAnswers);
		int rows = page.getAdapter().getCount();
		// Without network, position 1 alerts and adds no form row.
		page.performItemClick(null, 1, 1);
		assertEquals("Une connexion Internet est nécessaire pour pouvoir répondre à cette question.", Screens.alert());
		assertEquals(rows, page.getAdapter().getCount());

		Screens.back(activity, 2);
		Screens.click(activity, R.id.buttonNouvelleQuestion);
		assertEquals("Une connexion Internet est nécessaire pour envoyer une nouvelle question.", Screens.alert());
		assertTrue(Screens.current(activity) instanceof FAQFragment);

		Screens.network(activity, true);
		Screens.tapRow(questions(activity, R.id.buttonDernieresQuestions), 0);
		page = view(activity, R.id.listQuestionAnswers);
		// With the site down, answering fails asynchronously into the alert and leaves the
		// question's page for the questions list.
		LocalSite.stop();
		try {
			ShadowAlertDialog.reset();
			page.performItemClick(null, 1, 1);
			Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("Une connexion Internet est nécessaire pour pouvoir répondre à cette question.", Screens.alert());
			assertTrue(Screens.current(activity) instanceof FAQListeQuestionsFragment);
			Screens.back(activity, 1);
			ShadowAlertDialog.reset();
			// A new question with the site down alerts and stays on the FAQ screen.
			Screens.click(activity, R.id.buttonNouvelleQuestion);
			Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(Screens.current(activity) instanceof FAQFragment);
		} finally {
			LocalSite.start();
		}
	}

	/** MainActivity with its session, on the FAQ section. */
	private static MainActivity faq() throws Exception {
		// The session cookie is what code() needs in order to find the captcha.
		MainActivity activity = Screens.launchWithSession();
		Screens.open(activity, 4);
		return activity;
	}

	/** Taps a criterion row of the new-question form, then an entry of its list: the form again. */
	private static View pick(MainActivity activity, int row, int entry) {
		Screens.click(activity, row);
		ListView list = view(activity, R.id.listeCriteres);
		assertTrue(Screens.current(activity) instanceof ListeCriteresFragment);
		Screens.tapRow(list, entry);
		return Screens.current(activity).getView();
	}

	/** A FAQ list from one of the FAQ screen's buttons, once loaded and shown. */
	private static ListView questions(MainActivity activity, int button) {
		Screens.click(activity, button);
		ListView list = view(activity, R.id.listeQuestionsFAQ);
		// Child rows must exist, because getChildAt and tapRow work on laid-out rows.
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		return list;
	}

	/** Taps the question of that title: its page. */
	private static void open(MainActivity activity, ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((FAQQuestion) list.getAdapter().getItem(i)).getTitre().equals(title)) {
				Screens.tapRow(list, i);
				assertTrue(Screens.current(activity) instanceof FAQQuestionAnswersFragment);
				return;
			}
		throw new AssertionError(title);
	}

	private static void fill(View form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}

	private static String text(View form, int view) {
		return ((TextView) form.findViewById(view)).getText().toString();
	}

	/** Taps send, waits for the outcome dialog, closes it: its message. */
	private static String send(Button send) {
		// The earlier dialog is kept so that the wait ends only when a new one appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		send.performClick();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		String message = Screens.alert();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Screens.idle();
		return message;
	}

	/** The code the site keeps for the activity's session. */
	private static String code(MainActivity activity) throws Exception {
		// The session id is what follows '=' in the cookie; a later line for the same session
		// replaces an earlier one, so the newest code wins, and the result is null if no line
		// matches.
		String session = activity.getSessionCookie().substring(activity.getSessionCookie().indexOf('=') + 1);
		String code = null;
		for (String line : LocalSite.records("captchas.tsv"))
			if (line.startsWith(session + "\t"))
				code = line.substring(session.length() + 1);
		return code;
	}

	private static String last(String file) throws Exception {
		List<String> lines = LocalSite.records(file);
		// The last record is the newest submission.
		return lines.get(lines.size() - 1);
	}
}
