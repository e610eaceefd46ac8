package com.bravilor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer: the ten sections, in the order of MainActivity's switch. A tapped section
 * is given to the activity and the drawer closes.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity that shows the chosen section.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.title_sectionMonCompte),
				getString(R.string.title_sectionRechercheEmploi),
				getString(R.string.title_sectionGrillesIndiciaires),
				getString(R.string.title_sectionSimulateurSalaire),
				getString(R.string.title_sectionFAQ),
				getString(R.string.title_sectionAnnuaireCollectivites),
				getString(R.string.title_sectionAnnuaireFormations),
				getString(R.string.title_sectionArticlesTerritoriaux),
				getString(R.string.title_sectionContact),
				getString(R.string.title_sectionReseauxSociaux)}));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		return listView;
	}

	/**
	 * Called once the activity's layout is set; the start screen is then shown: -1 is no section,
	 * so the activity's default, the job search.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		selectItem(-1);
	}

	private void selectItem(int position) {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
		mCallbacks.onNavigationDrawerItemSelected(position);
	}
}
