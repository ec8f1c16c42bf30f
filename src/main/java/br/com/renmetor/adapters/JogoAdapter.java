package br.com.renmetor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renmetor.R;
import br.com.renmetor.items.JogoItem;
import br.com.renmetor.tasks.ImageDownloader;

import java.util.List;

/**
 * Builds one row per JogoItem from the item_jogo layout: description and date colored through a
 * color resource id, team names and crests parsed from " x "-separated strings, and either the
 * score or a guess icon.
 */
public class JogoAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<JogoItem> items;
	private int textColor;


	public JogoAdapter(Context context, List<JogoItem> items, int textColor) {
		this.layoutInflater = LayoutInflater.from(context);
		this.items = items;
		this.textColor = textColor;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * getItem and getItemId return fixed values, null and 0, for every position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// For a null or empty list the layout is returned with no data filled in.
		if (items == null || items.isEmpty()) {
			convertView = layoutInflater.inflate(R.layout.item_jogo, null);
		}
		else {
			JogoItem jogo = items.get(position);
			View view = layoutInflater.inflate(R.layout.item_jogo, null);
			// descricao
			TextView descricao = view.findViewById(R.id.txtDescricaoJogo);
			descricao.setText(jogo.getDescricao());
			descricao.setTextColor(view.getResources().getColor(textColor));
			// data/horario
			TextView data = view.findViewById(R.id.txtDataJogo);
			data.setText(jogo.getData());
			data.setTextColor(view.getResources().getColor(textColor));

			if (jogo.getTimes() != null && !jogo.getTimes().isEmpty()) {
				// Splits on " x " including the spaces, so "A x B" gives ["A", "B"]; index 1 is
				// read next, so the value must contain the separator.
				String[] times = jogo.getTimes().split(" x ");

				TextView time1 = view.findViewById(R.id.txtTime1);
				time1.setText(times[0].trim());

				TextView time2 = view.findViewById(R.id.txtTime2);
				time2.setText(times[1].trim());
			}

			if (jogo.getEscudos() != null && !jogo.getEscudos().isEmpty()) {
				String[] escudos = jogo.getEscudos().split(" x ");

				// imagem (do clube)
				ImageView imgEscudo = view.findViewById(R.id.imgTime1);
				ImageDownloader imagemDownloader = new ImageDownloader(imgEscudo);
				// Each crest alias becomes a file name: "a x b" requests escudo-a.png for the
				// first team and escudo-b.png for the second.
				imagemDownloader.execute("escudo-" + escudos[0].trim() + ".png");

				// imagem (do clube)
				imgEscudo = view.findViewById(R.id.imgTime2);
				imagemDownloader = new ImageDownloader(imgEscudo);
				imagemDownloader.execute("escudo-" + escudos[1].trim() + ".png");
			}

			// With a non-empty score the text is shown; otherwise the palpite image is downloaded
			// instead, so a row never gets both.
			if (jogo.getPlacar() != null && !jogo.getPlacar().isEmpty()) {
				// placar
				TextView placar = view.findViewById(R.id.txtPlacarJogo);
				placar.setText(jogo.getPlacar());
			} else {
				// imagem do palpite
				ImageView imgPalpite = view.findViewById(R.id.imgPalpite);
				ImageDownloader imagemDownloader = new ImageDownloader(imgPalpite);
				imagemDownloader.execute("palpite.png");
			}
			
			convertView = view;
		}
		return convertView;
	}
}
