/*
 * Hosts four standings pages in a ViewPager, with tabs coloured to match the team the user picked.
 * onCreateView reads the chosen team first; without one it shows a toast and returns the bare
 * layout, with no pager adapter set. Otherwise ClassificacaoTabAdapter creates one standings
 * fragment per tab position and supplies the matching tab title.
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

public class ClassificacaoTabFragment extends Fragment {
	
	/**
	 * Stays null when no team is chosen, because onCreateView returns before creating it.
	 */
	private ClassificacaoTabAdapter adapter;

	/**
	 * The key into Util.mapCoresTopo that picks the tab background colour.
	 */
	private String aliasTime;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classificacao_tab, container, false);
		
		// Both null and the empty string count as "no team chosen".
		aliasTime = Util.getTime(getActivity());
		if (aliasTime == null || aliasTime.equals("")) {
			Toast.makeText(getActivity(), "Escolha um time para começar a usar o aplicativo", Toast.LENGTH_SHORT).show();
			return view;
		}
		
		// The pages belong to this fragment, so they go with its view.
		adapter = new ClassificacaoTabAdapter(getChildFragmentManager());
		ViewPager viewPager = view.findViewById(R.id.viewPagerClassificacao);
		viewPager.setAdapter(adapter);
	
		TabLayout tabLayout = view.findViewById(R.id.tabLayoutClassificacao);
		// Builds one tab per adapter page, with each label taken from getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
		//Para manter as cores do topo conforme o time escolhido,
		//setapel a cor de fundo da tab
		tabLayout.setBackgroundDrawable(new ColorDrawable(getResources().getColor(Util.mapCoresTopo.get(aliasTime))));
		// Scrollable mode keeps all four titles readable when they do not fit across the screen.
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		
		return view;
	}
	
	/**
	 * FragmentStatePagerAdapter can destroy pages that are out of view and later call getItem
	 * again. Each rebuilt page is a fresh fragment, so the standings fragments reload their data.
	 */
	class ClassificacaoTabAdapter extends FragmentStatePagerAdapter {

		/**
		 * Must match the cases in getItem and getPageTitle. Adding a tab means changing all three.
		 */
		int numTabs = 4;

		public ClassificacaoTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new ClassificacaoBrasileiroFragment();
			case 1:
				return new ClassificacaoBrasileiroBFragment();
			case 2:
				return new ClassificacaoLibertadoresFragment();
			case 3:
				return new ClassificacaoEliminatoriasFragment();
			// Not reached while getCount returns 4, since the pager asks only for positions 0 to
			// 3.
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			return numTabs;
		}

		@Override
		public String getPageTitle(int position) {
			// Positions line up with getItem: 0 is Brasileiro, through 3, which is
			// ClassificacaoEliminatoriasFragment.
			switch (position) {
			case 0:
				return "Brasileiro";
			case 1:
				return "Brasileiro B";
			case 2:
				return "Libertadores";
			case 3:
				return "Eliminatórias";
			default:
				return null;
			}
		}
		
	}

}
