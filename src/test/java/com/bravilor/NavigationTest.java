/*
 * Checks MainActivity's start and its navigation drawer. Right after launch the activity has no
 * drawer layout and a hidden action bar; after 1.1 s of main-looper time the drawer layout appears
 * with the offers search as the current screen, and a session cookie arrives from the local site.
 * Each of the 10 drawer entries is then checked for its label, its fragment class and the title it
 * sets, and a pushed screen is checked to restore its section's title on Back. The second test
 * checks the screen hit recorded when an entry opens.
 */
package com.bravilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bravilor.fragment.ListeCriteresFragment;
import com.bravilor.fragment.annuairecollectivites.AnnuaireCollectivitesFragment;
import com.bravilor.fragment.annuaireformations.AnnuaireFormationsFragment;
import com.bravilor.fragment.articlesterritoriaux.ArticlesTerritoriauxFragment;
import com.bravilor.fragment.contact.ContactFragment;
import com.bravilor.fragment.faq.FAQFragment;
import com.bravilor.fragment.grillesindiciaires.RechercheGrillesIndiciairesFragment;
import com.bravilor.fragment.login.MonCompteFragment;
import com.bravilor.fragment.offres.RechercheOffresFragment;
import com.bravilor.fragment.reseauxsociaux.ReseauxSociauxFragment;
import com.bravilor.fragment.simulateursalaire.SimulateurSalaireFragment;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void launcherThenMainScreenThenEachSectionAndBack() throws Exception {
		LocalSite.start();
		// Built directly rather than through Screens.launch, so the screen before the delay can be
		// checked.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(activity.findViewById(R.id.drawer_layout));
		assertTrue(!activity.getSupportActionBar().isShowing());

		// Advances the main looper's clock by 1100 ms, past the delay after which the main layout
		// and the drawer come up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNotNull(activity.findViewById(R.id.drawer_layout));
		assertTrue(Screens.current(activity) instanceof RechercheOffresFragment);
		assertEquals("Recherche emploi", activity.getSupportActionBar().getTitle());
		// The cookie is set only once the site has answered, so its format is checked after the
		// wait.
		Screens.waitFor(() -> activity.getSessionCookie() != null);
		assertTrue(activity.getSessionCookie().matches("ASPSESSIONID\\w+=\\w+"));

		Class<?>[] screens = {MonCompteFragment.class, RechercheOffresFragment.class, RechercheGrillesIndiciairesFragment.class,
				SimulateurSalaireFragment.class, FAQFragment.class, AnnuaireCollectivitesFragment.class,
				AnnuaireFormationsFragment.class, ArticlesTerritoriauxFragment.class, ContactFragment.class,
				ReseauxSociauxFragment.class};
		String[] sections = {"Mon compte", "Recherche d'offres", "Grilles indiciaires", "Simulateur de salaire", "FAQ",
				"Annuaire des collectivités", "Annuaire des formations", "Articles d'experts", "Contact", "Réseaux sociaux"};
		String[] titles = {"Mon compte", "Recherche emploi", "Grilles indiciaires", "Calcul du salaire", "FAQ",
				"Annuaire des collectivités", "Annuaire des écoles/formations", "Articles \"Expert territorial\"", "Contact",
				"Réseaux sociaux"};
		// The drawer fragment's view is the ListView itself.
		ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		assertEquals(10, drawer.getAdapter().getCount());
		// A drawer label and the title it sets can differ: entry 3 is "Simulateur de salaire" but
		// sets "Calcul du salaire".
		for (int i = 0; i < screens.length; i++) {
			assertEquals(sections[i], drawer.getAdapter().getItem(i));
			Fragment screen = Screens.open(activity, i);
			assertEquals(screens[i], screen.getClass());
			assertEquals(titles[i], activity.getSupportActionBar().getTitle());
		}

		// A pushed screen, then Back: the section again, with its title.
		Screens.open(activity, 1);
		// Row 0 of the offers criteria pushes ListeCriteresFragment; Back must bring back both the
		// section and its title.
		Screens.tapRow(Screens.view(activity, R.id.listView1), 0);
		assertTrue(Screens.current(activity) instanceof ListeCriteresFragment);
		Screens.back(activity, 1);
		assertTrue(Screens.current(activity) instanceof RechercheOffresFragment);
		assertEquals("Recherche emploi", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void trackedScreenReportsItsView() {
		MainActivity activity = Screens.launch();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
		// Cleared so the last hit is the one from opening entry 0; its "&cd" key holds the
		// fragment's simple class name.
		analytics.hits.clear();
		Screens.open(activity, 0);
		Map<String, String> hit = analytics.hits.get(analytics.hits.size() - 1);
		assertEquals("MonCompteFragment", hit.get("&cd"));
	}
}
