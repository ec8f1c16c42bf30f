package br.com.renmetor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renmetor.R;
import br.com.renmetor.items.ComentarioItem;
import br.com.renmetor.tasks.FacebookDownloader;
import br.com.renmetor.tasks.ImageDownloader;

import java.util.List;

/**
 * Turns a list of ComentarioItem objects into list rows, one freshly inflated item_comentario
 * layout per position, filling author, date, likes and text and starting image downloads for the
 * author photo and the like icon. The text color arrives as a color resource id and is resolved
 * through the row's resources for each colored field.
 */
public class ComentarioAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<ComentarioItem> items;
	private int textColor;


	public ComentarioAdapter(Context context, List<ComentarioItem> items, int textColor) {
		this.layoutInflater = LayoutInflater.from(context);
		this.items = items;
		this.textColor = textColor;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		// Always null, and getItemId is always 0, so callers cannot read an item or a distinct id
		// back through the adapter.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (items == null || items.isEmpty()) {
			convertView = layoutInflater.inflate(R.layout.item_comentario, null);
		}
		else {
			ComentarioItem comentario = items.get(position);
			// A new row is inflated on every call and convertView is not reused.
			View view = layoutInflater.inflate(R.layout.item_comentario, null);
			// autor
			TextView autor = view.findViewById(R.id.txtAutorComentario);
			autor.setText(comentario.getAutor());
			autor.setTextColor(view.getResources().getColor(textColor));
			// data
			TextView data =  view.findViewById(R.id.txtDataComentario);
			data.setText(comentario.getData());
			data.setTextColor(view.getResources().getColor(textColor));
			// likes
			TextView likes = view.findViewById(R.id.txtLikes);
			likes.setText(comentario.getLikes());
			likes.setTextColor(view.getResources().getColor(textColor));

			// texto
			TextView texto = view.findViewById(R.id.txtTextoComentario);
			texto.setText(comentario.getTexto());

			// Photo source: a non-blank Facebook id wins; otherwise a non-blank author gets the
			// default user image; a comment with neither leaves the image as the layout defines
			// it.
			ImageView imgAutor = view.findViewById(R.id.imgAutor);
			// foto do autor
			if (comentario.getIdFacebook() != null && !comentario.getIdFacebook().trim().equals("")) {
				// foto do facebook
				FacebookDownloader imgDownloader = new FacebookDownloader(imgAutor);
				imgDownloader.execute(comentario.getIdFacebook());
			}
			else if (comentario.getAutor() != null && !comentario.getAutor().trim().equals("")) {
				// foto padrão
				ImageDownloader imgDownloader = new ImageDownloader(imgAutor);
				imgDownloader.execute("user-default.png");
			}
			
			// The like icon is fetched only when the likes text is non-blank, so a comment with
			// empty likes shows no icon.
			if (comentario.getLikes() != null && !comentario.getLikes().trim().equals("")) {
				ImageView imgLike = view.findViewById(R.id.imgLike);
				ImageDownloader imgDownloader = new ImageDownloader(imgLike);
				imgDownloader.execute("like.png");
			}
			
			convertView = view;
		}
		return convertView;
	}
}
