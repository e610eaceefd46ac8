package com.bravilor.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Une question de la FAQ et ses réponses, passée à FAQQuestionAnswersFragment dans un Bundle. The
 * answers start as an empty list that the parser fills.
 */
public class FAQQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idQuestion;
	private String titre;
	private String category;
	private String contenu;
	private ArrayList<String> reponses = new ArrayList<String>();

	public String getIdQuestion() {
		return idQuestion;
	}

	public void setIdQuestion(String idQuestion) {
		this.idQuestion = idQuestion;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContenu() {
		return contenu;
	}

	public void setContenu(String contenu) {
		this.contenu = contenu;
	}

	public ArrayList<String> getReponses() {
		return reponses;
	}
}
