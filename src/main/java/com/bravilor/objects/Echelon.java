/*
 * Mutable record of one step of a grade: step label, gross and increased indices, minimum,
 * maximum, average and gross salary, all kept as strings, plus an open flag. Only the flag has a
 * default; every string field stays null until its setter runs.
 */
package com.bravilor.objects;

/**
 * Objet représentant un échelon d'un grade
 */
public class Echelon {
	private String echelon;
	private String indiceBrut;
	private String indiceMajore;
	private String mini;
	private String maxi;
	private String moy;
	private String salaireBrut;
	/**
	 * Independent of the string fields; it starts false and changes only through setOpened.
	 */
	private boolean isOpened = false;
	
	public String getEchelon() {
		return echelon;
	}
	public void setEchelon(String echelon) {
		this.echelon = echelon;
	}
	public String getIndiceBrut() {
		return indiceBrut;
	}
	public void setIndiceBrut(String indiceBrut) {
		this.indiceBrut = indiceBrut;
	}
	public String getIndiceMajore() {
		return indiceMajore;
	}
	public void setIndiceMajore(String indiceMajore) {
		this.indiceMajore = indiceMajore;
	}
	public String getMini() {
		return mini;
	}
	public void setMini(String mini) {
		this.mini = mini;
	}
	public String getMaxi() {
		return maxi;
	}
	public void setMaxi(String maxi) {
		this.maxi = maxi;
	}
	public String getMoy() {
		return moy;
	}
	public void setMoy(String moy) {
		this.moy = moy;
	}
	public String getSalaireBrut() {
		return salaireBrut;
	}
	public void setSalaireBrut(String salaireBrut) {
		this.salaireBrut = salaireBrut;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void setOpened(boolean opened) {
		isOpened = opened;
	}
}
