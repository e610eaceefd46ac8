/*
 * Shows a fixed list of four social networks, each with its name and icon, and opens the tapped
 * one's page in a WebFragment pushed through MainActivity. Rows are matched to links only by list
 * position: the order in which rows are added to cellData must match the position checks in the
 * click handler.
 */
package com.bravilor.fragment.reseauxsociaux;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.fragment.web.WebFragment;
import com.bravilor.objects.MyCellData;

import java.util.ArrayList;
import java.util.List;

public class ReseauxSociauxFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reseaux_sociaux, container, false);
		ListView listView = (ListView)rootView.findViewById(R.id.listView1);		
		ArrayList<MyCellData> cellData = new ArrayList<MyCellData>();
		
		// These four adds fix positions 0 to 3, which the click handler reads by index. Reordering
		// or inserting a row here must be mirrored there, or a row opens another network's page.
		// The third argument is 0 for every row.
		cellData.add(new MyCellData("Facebook",R.drawable.fb, 0));
		cellData.add(new MyCellData("Twitter",R.drawable.twitter, 0));
		cellData.add(new MyCellData("LinkedIn",R.drawable.linkedin, 0));
		cellData.add(new MyCellData("Viadeo",R.drawable.viadeo, 0));
		
		
		// getView below inflates its own row layout, so rows are not built from this resource
		// argument.
		MyAdapter adapter = new MyAdapter(getActivity(), R.id.listView1, cellData);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new WebFragment and Bundle are built on every tap. For a position outside 0 to
				// 3, no branch matches and nothing is pushed.
				Fragment fragment = new WebFragment();
				Bundle bundle = new Bundle();
				
				if(position == 0)
				{
					// Each branch sets the url and title keys read by WebFragment, and also passes
					// the same title to pushFragments as its tag.
					bundle.putString("url", "https://www.facebook.com/example");
					bundle.putString("title", "Facebook");
					fragment.setArguments(bundle);
					((MainActivity) getActivity()).pushFragments("Facebook", fragment, true);
				}
				if(position == 1)
				{
					bundle.putString("url", "https://twitter.com/example");
					bundle.putString("title", "Twitter");
					fragment.setArguments(bundle);
					((MainActivity) getActivity()).pushFragments("Twitter", fragment, true);
				}
				if(position == 2)
				{
					bundle.putString("url", "https://www.linkedin.com/company/0000000");
					bundle.putString("title", "LinkedIn");
					fragment.setArguments(bundle);
					((MainActivity) getActivity()).pushFragments("LinkedIn", fragment, true);
				}
				if(position == 3)
				{
					bundle.putString("url", "http://fr.viadeo.com/fr/company/example");
					bundle.putString("title", "Viadeo");
					fragment.setArguments(bundle);
					((MainActivity) getActivity()).pushFragments("Viadeo", fragment, true);
				}
			}
      });
		
		return rootView;
	}
	
	/**
	 * Keeps its own reference to the list it was given and reads each row's icon and name from it
	 * by position.
	 */
	private class MyAdapter extends ArrayAdapter<MyCellData>{
		
		List<MyCellData> content;
        public MyAdapter(Context context, int resource, List<MyCellData> objects) {
                super(context, resource, objects);
                this.content = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // The cast requires the adapter's context to be an Activity; getActivity() is what
                // is passed in above.
                LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
                
                // une nouvelle vue est créée à chaque appel
                View rowView = inflater.inflate(R.layout.cell_rs, parent, false);

                ((ImageView)rowView.findViewById(R.id.imageCell)).setImageResource(content.get(position).getImgResource());
                ((TextView)rowView.findViewById(R.id.text)).setText(content.get(position).getNom());
                
                return rowView;
        }
	}
}
