/*
 * Checks the contact and social-network sections of MainActivity and the prompt to rate the app
 * that FAQ searches raise, with no local site. tap() clicks a row of the section's list and
 * returns the next activity the app started, so each row is checked through the Intent it
 * produced. The rating tests count searches through the "SEARCHES_COUNT" preference; search() and
 * searches() raise it by tapping the FAQ search button and going back, and return any dialog
 * shown.
 */
package com.bravilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.bravilor.fragment.faq.FAQRechercheFragment;
import com.bravilor.fragment.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/**
	 * The store link that row 3 starts first; STORE_PAGE is the web address expected once no
	 * activity answers it.
	 */
	private static final String MARKET = "market://details?id=com.bravilor";
	private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.bravilor";

	/**
	 * The row is both position and id of the click; idle() lets the click handler run before the
	 * shadow is asked for the activity it started.
	 */
	private static Intent tap(MainActivity activity, int row) {
		ListView rows = Screens.view(activity, R.id.listView1);
		rows.performItemClick(rows.getChildAt(row), row, row);
		Screens.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void contactRowsStartMailChoosersAndStoreLink() {
		MainActivity activity = Screens.launch();
		Screens.open(activity, 8);
		String[][] mails = {{"contact@carrieres-publiques.example", "Question pour Carrieres-Publiques"},
				{"developer@mailhost.example", "Proposition d'idée pour l'application Carrieres-Publiques"},
				{"developer@mailhost.example", "Bug rencontré sur l'application Carrieres-Publiques"}};
		// Rows 0 to 2 each wrap a send Intent in a chooser, with a single recipient and their own
		// subject.
		for (int row = 0; row < 3; row++) {
			Intent chooser = tap(activity, row);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] {mails[row][0]}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(mails[row][1], mail.getStringExtra(Intent.EXTRA_SUBJECT));
		}
		// Robolectric does not check by default whether any activity answers an Intent, so row 3
		// starts the store link as is.
		assertEquals(Uri.parse(MARKET), tap(activity, 3).getData());

		// No store app answers the market link: the store's web address.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, only Intents that have resolve info can be started; registering
		// the web page alone leaves the store link without an answer.
		answer(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
		assertEquals(Uri.parse(STORE_PAGE), tap(activity, 3).getData());
	}

	/**
	 * Registers a made-up browser activity for this exact Intent in the shadow package manager.
	 */
	private static void answer(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void socialNetworkRowsOpenTheirPages() {
		MainActivity activity = Screens.launch();
		String[][] pages = {{"Facebook", "https://www.facebook.com/example"}, {"Twitter", "https://twitter.com/example"},
				{"LinkedIn", "https://www.linkedin.com/company/0000000"}, {"Viadeo", "http://fr.viadeo.com/fr/company/example"}};
		for (int row = 0; row < 4; row++) {
			// Each row opens a WebFragment in place of the list, so the section is opened again
			// before every row.
			Screens.open(activity, 9);
			tap(activity, row);
			WebFragment web = (WebFragment) Screens.current(activity);
			assertEquals(pages[row][0], activity.getSupportActionBar().getTitle());
			assertEquals(pages[row][1], shadowOf((WebView) web.getView().findViewById(R.id.webViewWebFragment)).getLastLoadedUrl());
		}
	}

	/** Taps the FAQ search button, a search that needs no site, then goes back; the dialog it raised, if any. */
	private static AlertDialog search(MainActivity activity) {
		// Cleared first so that a dialog from an earlier search is not taken for this one.
		ShadowAlertDialog.reset();
		Screens.click(activity, R.id.buttonRechercheFAQ);
		assertTrue(Screens.current(activity) instanceof FAQRechercheFragment);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Screens.back(activity, 1);
		return dialog;
	}

	/**
	 * The first times - 1 searches must raise no dialog; the dialog of the last one is returned,
	 * which is null if none was shown.
	 */
	private static AlertDialog searches(MainActivity activity, int times) {
		for (int i = 1; i < times; i++)
			assertNull(search(activity));
		return search(activity);
	}

	private static int count() {
		// The counter the rating prompt depends on, or 0 if it was never written.
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		return preferences.getInt("SEARCHES_COUNT", 0);
	}

	@Test
	public void ratePromptAfterElevenSearchesOuiOpensTheStore() {
		MainActivity activity = Screens.launch();
		Screens.open(activity, 4);
		// The prompt comes on the twelfth search, while the counter reads 11.
		AlertDialog dialog = searches(activity, 12);
		assertEquals(11, count());
		assertEquals("Voulez-vous prendre une minute pour noter l'application ?", shadowOf(dialog).getMessage().toString());
		shadowOf(activity).clearNextStartedActivities();
		// "Oui" starts the store link and sets the counter to 12, after which a further search
		// raises no prompt.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(Uri.parse(MARKET), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(12, count());
		assertNull(search(activity));
	}

	@Test
	public void ratePromptPlusTardCountsAgainNonMerciStopsIt() {
		MainActivity activity = Screens.launch();
		Screens.open(activity, 4);
		AlertDialog dialog = searches(activity, 12);
		assertEquals("Plus tard", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// "Plus tard" sets the counter back to 0, so twelve more searches prompt again.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Screens.idle();
		assertEquals(0, count());

		dialog = searches(activity, 12);
		assertEquals("Non merci", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// "Non merci" sets the counter to 12; after that a search neither prompts nor changes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals(12, count());
		assertNull(search(activity));
		assertEquals(12, count());
	}
}
