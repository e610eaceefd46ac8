/*
 * Mutable cell description made of a name, an int image resource id and an int cell type. The
 * constructor sets all three, the type through setTypeCell, so every value is readable right after
 * construction.
 */
package com.bravilor.objects;

public class MyCellData {
	
	private String nom;
	private int imgResource;
	private int typeCell;
	
	public MyCellData(String nom, int imgResource, int type) {
		this.nom = nom;
		this.imgResource = imgResource;
		this.setTypeCell(type);
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public int getImgResource() {
		return imgResource;
	}

	public void setImgResource(int imgResource) {
		this.imgResource = imgResource;
	}

	public int getTypeCell() {
		return typeCell;
	}

	public void setTypeCell(int typeCell) {
		this.typeCell = typeCell;
	}

}
