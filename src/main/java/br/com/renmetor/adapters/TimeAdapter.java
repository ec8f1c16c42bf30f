package br.com.renmetor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renmetor.R;
import br.com.renmetor.tasks.ImageDownloader;

/**
 * Lists teams from two parallel arrays, showing nomes[i] as text and downloading
 * escudo-<alias[i]>.png into the row's image.
 */
public class TimeAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private String[] nomes;
	private String[] alias;

	public TimeAdapter(Context context, String[] nomes, String[] alias) {
		this.layoutInflater = LayoutInflater.from(context);
		this.nomes = nomes;
		this.alias = alias;
	}
	
	public int getCount() {
		// The count comes from nomes alone, so alias must be at least as long or getView fails on
		// a missing index.
		return nomes.length;
	}   

	public Object getItem(int position) {
		// Returns the team name, unlike the other adapters, while getItemId stays 0 for every row.
		return this.nomes[position];
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.item_time, null);
		
		TextView nome = view.findViewById(R.id.txtNomeTime);
		nome.setText(nomes[position]);

		// imagem do time
		ImageView imgTime = view.findViewById(R.id.imgTime);
		ImageDownloader imgDownloader = new ImageDownloader(imgTime);
		imgDownloader.execute("escudo-" + alias[position] + ".png");

        return view;
	}
}
