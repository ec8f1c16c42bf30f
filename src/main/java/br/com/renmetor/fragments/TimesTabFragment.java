/*
 * Shows three team-list pages in a ViewPager under a fixed TabLayout whose tab labels come from
 * the adapter's page titles. On creation it reads the stored team alias; if there is one, it sets
 * the activity title to it and colours the tab bar from Util.mapCoresTopo. Each page that getItem
 * makes receives this fragment's tabLayout, so a tap on that page can repaint the bar.
 */
package br.com.renmetor.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.renmetor.R;
import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.utils.Util;

import com.google.android.material.tabs.TabLayout;

public class TimesTabFragment extends Fragment {

    /**
     * The team alias read through Util.getTime each time the view is created.
     */
    private String aliasTime;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * A new adapter is made on each view creation, bound to this fragment's child manager.
     */
    private TimesTabAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        
        aliasTime = Util.getTime(getActivity());
        rootView = inflater.inflate(R.layout.fragment_times_tab, container, false);
    	
        // the pages belong to this fragment, so they go with its view
        adapter = new TimesTabAdapter(getChildFragmentManager());
   
        viewPager = rootView.findViewById(R.id.viewPagerTimes);
        viewPager.setAdapter(adapter);
        tabLayout = rootView.findViewById(R.id.tabLayoutTimes);
        // Creates one tab per page from getCount and getPageTitle, and keeps the selected tab and
        // the pager in step.
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode shares the bar's width evenly among the three tabs.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        
        // A null or empty alias leaves the default title and tab bar colour in place.
        if(aliasTime != null && !aliasTime.equals("")) {
        	// posted: restored with the activity, this view is made before the activity's action bar is set
        	rootView.post(new Runnable() {
        		public void run() {
        			((MainActivity) getActivity()).changeTitle(aliasTime);
        		}
        	});
        	// The stored alias must be a key of Util.mapCoresTopo, or unboxing the null throws.
        	tabLayout.setBackgroundDrawable(new ColorDrawable(getResources().getColor(Util.mapCoresTopo.get(aliasTime).intValue())));
        }
            
        return rootView;
    }

    /**
     * The pager manager keeps page state, and after a restore it can bring pages back from that
     * state without calling getItem.
     */
    class TimesTabAdapter extends FragmentStatePagerAdapter {
    	/**
    	 * This count must match the cases in getItem and getPageTitle; any other position gets
    	 * null from both.
    	 */
    	int numTabs = 3;

        public TimesTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                	TimesBrasileirosFragment brasileiros = new TimesBrasileirosFragment();
                	brasileiros.setTabLayout(tabLayout);
                    return brasileiros;
                case 1:
                	TimesEuropeusFragment europeus = new TimesEuropeusFragment();
                	europeus.setTabLayout(tabLayout);
                    return europeus;
                case 2:
                	TimesSelecoesFragment selecoes = new TimesSelecoesFragment();
                	selecoes.setTabLayout(tabLayout);
                    return selecoes;
            }
            return null;
        }
        @Override
        public int getCount() {
            return numTabs;
        }
        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Brasileiros";
                case 1:
                    return "Europeus";
                case 2:
                    return "Seleções";
            }
            return null;
        }
    }

}
