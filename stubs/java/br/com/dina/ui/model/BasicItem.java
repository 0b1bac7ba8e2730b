// Stand-in for the UITableView library (br.com.dina.ui): a row of the grouped table, with its title,
// subtitle and whether a tap on it reaches the table's ClickListener.
package br.com.dina.ui.model;

public class BasicItem {
	
	private String titolo;
	private String sottotitolo;
	private boolean cliccabile;
	
	public BasicItem(String titolo, String sottotitolo, boolean cliccabile) {
		this.titolo = titolo;
		this.sottotitolo = sottotitolo;
		this.cliccabile = cliccabile;
	}
	
	public String getTitle() {
		return titolo;
	}
	
	public String getSubtitle() {
		return sottotitolo;
	}
	
	public boolean isClickable() {
		return cliccabile;
	}
	
}
