package com.bravilor.objects;

public class MyCellData {
	
	private String nom;
	private int imgResource;
	private int typeCell;
	
	/**
	 * imgPath is stored in imgResource. getImgPath and setImgPath read and write that same field.
	 */
	public MyCellData(String nom, int imgPath, int type) {
		this.nom = nom;
		this.imgResource = imgPath;
		this.setTypeCell(type);
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public int getImgPath() {
		return imgResource;
	}

	public void setImgPath(int imgPath) {
		this.imgResource = imgPath;
	}

	public int getTypeCell() {
		return typeCell;
	}

	public void setTypeCell(int typeCell) {
		this.typeCell = typeCell;
	}

}
