/*
 * Models one wall comment as plain strings that only the constructor sets, with a getter for each
 * value the screens read. Counts such as likes stay text, so any caller that needs a number has to
 * parse it.
 */
package br.com.renmetor.items;

/**
 * One comment of the wall as read from ListaComentarios.
 */
public class ComentarioItem {

	private String id;
	private String idFacebook;
	private String autor;
	private String texto;
	private String data;
	private String likes;
	private String dislikes;

	/**
	 * Stores each argument exactly as given, with no parsing, trimming or null checks, so empty or
	 * null values reach the getters unchanged.
	 */
	public ComentarioItem(String id, String idFacebook, String autor, String texto, String data, String likes, String dislikes) {
		this.id = id;
		this.idFacebook = idFacebook;
		this.autor = autor;
		this.texto = texto;
		this.data = data;
		this.likes = likes;
		this.dislikes = dislikes;
	}

	public String getId() {
		return id;
	}

	public String getIdFacebook() {
		return idFacebook;
	}

	public String getAutor() {
		return autor;
	}

	public String getTexto() {
		return texto;
	}

	public String getData() {
		return data;
	}

	public String getLikes() {
		return likes;
	}
}
