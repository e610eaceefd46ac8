package com.bravilor.objects;

/**
 * A criteria row of the search screens. Only its label is read: the value beside it comes from the
 * form.
 */
public class OffreCellData {
	private String mainText;
	private String secondText;
	private int imgResource;

	public OffreCellData(String mainText, String secondText, int imgResource) {
		this.mainText = mainText;
		this.secondText = secondText;
		this.imgResource = imgResource;
	}

	public String getMainText() {
		return mainText;
	}
}
