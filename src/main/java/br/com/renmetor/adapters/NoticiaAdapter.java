package br.com.renmetor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renmetor.R;
import br.com.renmetor.items.NoticiaItem;
import br.com.renmetor.tasks.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders NoticiaItem rows from item_noticia: source, title, date and a viewed label as text, plus
 * a viewed icon and a source logo loaded by file name. The logo name comes from aliasFontes, which
 * turns the source's display name into the alias used in the image file.
 */
public class NoticiaAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<NoticiaItem> items;
	private int textColor;
	// utilizado para preencher as imagens das notícias com os respectivos logo do site fonte
	private Map<String, String> aliasFontes;

	public NoticiaAdapter(Context context, List<NoticiaItem> items, int textColor) {
		this.layoutInflater = LayoutInflater.from(context);
		this.items = items;
		this.textColor = textColor;
		// preenche o mapeamento dos aliases para linkar o nomes do sites fonte as imagens correspondentes
		aliasFontes = new HashMap<String, String>();
		aliasFontes.put("Gazeta Esportiva", "gazetaesportiva");
		aliasFontes.put("Globo Esporte", "globoesporte");
		aliasFontes.put("Lance", "lance");
		aliasFontes.put("Espn", "espn");
		aliasFontes.put("Uol", "uol");
		// Maps the empty name to null; getView never looks up a blank source, because it checks
		// getFonte() for blank text first.
		aliasFontes.put("", null);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (items == null || items.isEmpty()) {
			convertView = layoutInflater.inflate(R.layout.item_noticia, null);
		}
		else {
			NoticiaItem noticia = items.get(position);
			// Each call inflates a fresh row; convertView is only replaced, never reused.
			View view = layoutInflater.inflate(R.layout.item_noticia, null);
			// fonte
			TextView fonte = view.findViewById(R.id.txtLinhaFonte);
			fonte.setText(noticia.getFonte());
			fonte.setTextColor(view.getResources().getColor(textColor));
			// titulo
			TextView titulo = view.findViewById(R.id.txtLinhaTitulo);
			// The title keeps the layout's own color; only source, date and viewed text get
			// textColor.
			titulo.setText(noticia.getTitulo());
			// data de publicacao
			TextView data = view.findViewById(R.id.txtLinhaData);
			data.setText(noticia.getData());
			data.setTextColor(view.getResources().getColor(textColor));
			// visualizada
			TextView visualizada = view.findViewById(R.id.txtVisualizada);
			// The viewed text is shown as given; the icon below appears only when it is non-blank.
			visualizada.setText(noticia.getVisualizada());
			visualizada.setTextColor(view.getResources().getColor(textColor));
			// imagem "visualizada"
			if (noticia.getVisualizada() != null && !noticia.getVisualizada().trim().equals("")) {
				ImageView imgVisualizada = view.findViewById(R.id.imgVisualizada);
				ImageDownloader imagemDownloader = new ImageDownloader(imgVisualizada);
				imagemDownloader.execute("visualizada.png");
			}
			
			// imagem (do site fonte)
			if (noticia.getFonte() != null && !noticia.getFonte().trim().equals("")) {
				ImageView imgFonte = view.findViewById(R.id.imgFonte);
				ImageDownloader imagemDownloader = new ImageDownloader(imgFonte);
				// Example: source "Globo Esporte" maps to globoesporte and requests
				// logo-globoesporte.png.
				imagemDownloader.execute("logo-" + aliasFontes.get(noticia.getFonte()) + ".png");
			}
			
			convertView = view;
		}
		return convertView;
	}

}
