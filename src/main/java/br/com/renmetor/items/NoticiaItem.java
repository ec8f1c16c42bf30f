package br.com.renmetor.items;

/**
 * One news row as read from ListaNoticias; visualizacoes is the view count shown in the row.
 */
public class NoticiaItem {

	private String id;
	private String data;
	private String titulo;
	private String fonte;
	private String link;
	private String visualizacoes;

	public NoticiaItem(String id, String data, String titulo, String fonte, String link, String visualizacoes) {
		this.id = id;
		this.data = data;
		this.titulo = titulo;
		this.fonte = fonte;
		this.link = link;
		this.visualizacoes = visualizacoes;
	}

	public String getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getFonte() {
		return fonte;
	}

	public String getLink() {
		return link;
	}

	public String getVisualizada() {
		return visualizacoes;
	}
}
