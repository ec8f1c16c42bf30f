/*
 * Models one game as plain strings that only the constructor sets. The two teams share one field
 * and their crest names share another, so a caller splits them itself to get each side.
 */
package br.com.renmetor.items;

/**
 * One game as read from ListaJogos; times and escudos hold both teams as "A x B".
 */
public class JogoItem {

	private String id;
	private String descricao;
	private String data;
	private String times;
	private String escudos;
	private String placar;
	private String palpite;

	/**
	 * Stores each argument as given, with no parsing or checks; the score and date stay text.
	 */
	public JogoItem(String id, String descricao, String data, String times, String escudos, String placar, String palpite) {
		this.id = id;
		this.descricao = descricao;
		this.data = data;
		this.times = times;
		this.escudos = escudos;
		this.placar = placar;
		this.palpite = palpite;
	}

	public String getId() {
		return id;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getData() {
		return data;
	}

	public String getTimes() {
		return times;
	}

	public String getEscudos() {
		return escudos;
	}

	public String getPlacar() {
		return placar;
	}
}
