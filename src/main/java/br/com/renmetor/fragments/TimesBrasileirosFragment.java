/*
 * Lists the Brazilian teams from the parallel arrays Util.nomesTimesBrasileiros and
 * aliasTimesBrasileiros. Tapping a row stores that team's alias as the chosen team, asks
 * MainActivity to change its title and colour, and repaints the shared tab bar. The bar is passed
 * in through setTabLayout by TimesTabFragment's adapter, or else looked up in the activity on the
 * first tap.
 */
package br.com.renmetor.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.renmetor.R;
import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.adapters.TimeAdapter;
import br.com.renmetor.utils.Util;

import com.google.android.material.tabs.TabLayout;

public class TimesBrasileirosFragment extends Fragment {

	/**
	 * The tab bar of the enclosing TimesTabFragment; it stays null until setTabLayout is called or
	 * the first tap looks it up.
	 */
	private TabLayout tabLayout;
	
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_times_brasileiros, container, false);
        
    	ListView mList = rootView.findViewById(R.id.lstTimesBrasileiros);    	    
		// The names and aliases must line up by index, because a row's position is used straight
		// as an index into the alias array.
		mList.setAdapter(new TimeAdapter(getActivity(), Util.nomesTimesBrasileiros, Util.aliasTimesBrasileiros));
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored alias is what PerfilFragment and TimesTabFragment later read back
				// through Util.getTime.
				Util.putTime(getActivity(), Util.aliasTimesBrasileiros[position]);
				((MainActivity) getActivity()).changeTitle(Util.aliasTimesBrasileiros[position]);
				((MainActivity) getActivity()).changeColor(Util.aliasTimesBrasileiros[position]);
				// a page restored by its manager was not made by getItem, so it has no tab bar yet
				if (tabLayout == null) {
					tabLayout = getActivity().findViewById(R.id.tabLayoutTimes);
				}
				// The alias maps to a colour resource id in Util.mapCoresTopo, which is then
				// resolved to a colour. An alias missing from the map gives null, and intValue()
				// throws.
				tabLayout.setBackgroundDrawable(new ColorDrawable(getResources().getColor(Util.mapCoresTopo.get(Util.aliasTimesBrasileiros[position]).intValue())));
			}
		});
		
        return rootView;
    }
    
    /**
     * TimesTabFragment's getItem calls this on the new page before the page is attached.
     */
    public void setTabLayout(TabLayout tabLayout) {
    	this.tabLayout = tabLayout;
    }    
    
}
