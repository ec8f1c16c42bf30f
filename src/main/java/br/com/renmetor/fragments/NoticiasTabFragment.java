/*
 * Shows news in two tabbed pages, but only once a team alias has been stored; with no alias it
 * shows a toast and returns the bare layout. onCreateView reads the alias through Util.getTime and
 * builds the adapter on the child fragment manager. It then binds the ViewPager and TabLayout and
 * colours the tab bar from Util.mapCoresTopo, keyed by that alias. The inner adapter maps page 0
 * and page 1 to their fragments and their tab titles.
 */
package br.com.renmetor.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.renmetor.R;
import br.com.renmetor.utils.Util;

import com.google.android.material.tabs.TabLayout;

public class NoticiasTabFragment extends Fragment {
	
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		View view = layoutInflater.inflate(R.layout.fragment_noticias_tab, container, false);
		
        aliasTime = Util.getTime(getActivity());
        
        // A null alias and an empty alias both count as no team chosen; in that case no adapter is
        // set, so the pager stays empty.
        if (aliasTime == null || aliasTime.equals("")){
        	Toast.makeText(getActivity(), "Escolha um time para começar a usar o aplicativo", Toast.LENGTH_SHORT).show();
		} else{
			// The pages are managed by this fragment's own manager, so they go with its view.
			adapter = new NoticiasTabAdapter ( getChildFragmentManager() );
	        
	        // Binding the viewPager with the adapter
			ViewPager viewPager = view.findViewById(R.id.viewPagerNoticias);
	        viewPager.setAdapter(adapter);
	        
	        // Binding the tabLayout with the viewPager
	        TabLayout tabLayout = view.findViewById(R.id.tabLayoutNoticias);
	        // setupWithViewPager builds one tab per page and takes each tab's text from the
	        // adapter's getPageTitle.
	        tabLayout.setupWithViewPager(viewPager);
	        
	        // The alias is the key into the colour map, and the value found there is resolved as a
	        // colour resource.
	        tabLayout.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(Util.mapCoresTopo.get(aliasTime))));
	        
	        // Set Tabs inside Toolbar
		    tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}
		
		return view;
	}
	
	private NoticiasTabAdapter adapter;
    private String aliasTime;

    class NoticiasTabAdapter extends FragmentStatePagerAdapter {
		
        /**
         * This count must match the cases handled in getItem and getPageTitle, which cover
         * positions 0 and 1.
         */
        int numTabs = 2;
 
        public NoticiasTabAdapter(FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public Fragment getItem(int position) {
            // The pager calls this whenever a page needs a fragment, and each call builds a new
            // instance.
            switch(position) {
            
	            case 0:
	            	return new NoticiasMaisRecentesFragment();
	            case 1:
	            	return new NoticiasMaisLidasFragment();
            }
            return null;
        }
 
        @Override
        public int getCount() {
            return numTabs;
        }

		@Override
		public String getPageTitle(int position) {
			switch(position) {
			
	            case 0:
	            	return "Mais Recentes";
	            case 1:
	            	return "Mais Lidas";
            }
            return null;
		}
    }
    
    
}
