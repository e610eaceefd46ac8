// Part of the local stand-in for the app's web site: expert articles and their themes, pay-scale grids, the FAQ.
package site;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;

import site.Site.Request;
import site.Site.Response;

class Content {
	/** Monthly gross value of one point of the majoré index, in euros. */
	static final double POINT = 4.92278;
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<results>";

	/** FAQ questions and answers: the data files, then what users send (see addQuestion, addAnswer). */
	static List<Map<String, String>> questions, answers;
	static final Map<String, String> categories = new HashMap<>();

	static void register(Site site) throws Exception {
		Map<String, String> themes = new LinkedHashMap<>();
		for (Map<String, String> t : site.table("themes.tsv"))
			themes.put(t.get("id"), t.get("titre"));
		List<Map<String, String>> articles = site.table("articles.tsv");
		site.route("/esp_divers/debats/get_articles.asp", request -> {
			if (!request.param("debId").isEmpty()) {
				StringBuilder xml = new StringBuilder(HEAD);
				for (Map<String, String> a : articles)
					if (a.get("id").equals(request.param("debId")))
						xml.append(article(a, themes, false)).append("<description>").append(Site.esc(a.get("description"))).append("</description></item>");
				return Response.xml(xml.append("</results>").toString());
			}
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> a : articles)
				if ("1".equals(request.param("debreading")) || (request.param("theId").isEmpty()
						? request.param("qu").equals("0") || Offers.matches(request.param("qu"), a.get("titre"), a.get("description"))
						: request.param("theId").equals(a.get("theId"))))
					found.add(a);
			// Most read first, else newest first.
			found.sort("1".equals(request.param("debreading")) ? Comparator.comparing((Map<String, String> a) -> -Integer.parseInt(a.get("lectures")))
					: Comparator.comparing((Map<String, String> a) -> a.get("date")).reversed());
			return page(request, 10, found, a -> article(a, themes, true) + "</item>");
		});
		byte[] png = Offers.png();
		Set<String> images = new HashSet<>();
		for (Map<String, String> a : articles)
			images.add(a.get("image"));
		images.remove("");
		site.route("/images/articles/", request -> Offers.image(images, request, png));
		site.route("/esp_divers/debats/get_articles_themes.asp", request -> {
			StringBuilder xml = new StringBuilder(HEAD);
			themes.forEach((id, titre) -> xml.append("<item><id>").append(id).append("</id><title>").append(Site.esc(titre)).append("</title></item>\n"));
			return Response.xml(xml.append("</results>").toString());
		});

		List<Map<String, String>> cadres = site.table("cadres.tsv"), grades = site.table("grades.tsv");
		site.route("/esp_candidats/GrilleIndiciaire/get_Grilles.asp", request -> {
			StringBuilder xml = new StringBuilder(HEAD);
			for (Map<String, String> c : cadres) {
				if (!request.param("gradeId").isEmpty()) {
					for (Map<String, String> g : grades)
						if (g.get("gradeId").equals(request.param("gradeId")) && g.get("cadreId").equals(c.get("cadreId")))
							xml.append(echelons(c, g));
				} else if (c.get("kind").equals(request.param("kind"))) {
					xml.append("<item><cadredemploi>").append(Site.esc(c.get("nom"))).append("</cadredemploi><cadreId>").append(c.get("cadreId"))
							.append("</cadreId><filieres>").append(Site.esc(c.get("filieres"))).append("</filieres><categ>").append(c.get("categ")).append("</categ>");
					for (Map<String, String> g : grades)
						if (g.get("cadreId").equals(c.get("cadreId")))
							xml.append("<grade><gradeId>").append(g.get("gradeId")).append("</gradeId><nom>").append(Site.esc(g.get("nom"))).append("</nom></grade>");
					xml.append("</item>\n");
				}
			}
			return Response.xml(xml.append("</results>").toString());
		});

		for (Map<String, String> c : site.table("faq_categories.tsv"))
			categories.put(c.get("qualId"), c.get("nom"));
		questions = new ArrayList<>(site.table("faq.tsv"));
		answers = new ArrayList<>(site.table("faq_answers.tsv"));
		site.route("/esp_candidats/GrilleIndiciaire/get_FAQ.asp", Content::faq);
	}

	/** An article's item up to its date (its image too in lists), left open. */
	static String article(Map<String, String> a, Map<String, String> themes, boolean image) {
		return "<item><id>" + a.get("id") + "</id>" + (image ? "<image>" + (a.get("image").isEmpty() ? "" : "http://www.placeholder.example/images/articles/" + a.get("image")) + "</image>" : "")
				+ "<themeName>" + Site.esc(themes.get(a.get("theId"))) + "</themeName><titre>" + Site.esc(a.get("titre")) + "</titre><type>" + a.get("type")
				+ "</type><auteur>" + Site.esc(a.get("auteur")) + "</auteur><date>" + a.get("date") + "</date>";
	}

	/**
	 * A grade's echelons, drawn from its row: brut indices rise by "pas" from "brut", the majoré index follows from the
	 * brut one (an invented linear rule), each echelon but the last lasts "duree" months plus 6 every third echelon
	 * (as min/max for TERR and ETAT, as months on average for HOSP and PARIS), the salary is majoré x POINT.
	 */
	static String echelons(Map<String, String> cadre, Map<String, String> grade) {
		StringBuilder xml = new StringBuilder("<cadredemploi>" + Site.esc(cadre.get("nom")) + "</cadredemploi><nom>" + Site.esc(grade.get("nom")) + "</nom>\n");
		boolean average = cadre.get("kind").equals("HOSP") || cadre.get("kind").equals("PARIS");
		int count = Integer.parseInt(grade.get("echelons"));
		for (int i = 1; i <= count; i++) {
			int brut = Integer.parseInt(grade.get("brut")) + Integer.parseInt(grade.get("pas")) * (i - 1), majore = (int) Math.round(brut * 0.76 + 60);
			int months = i < count ? Integer.parseInt(grade.get("duree")) + 6 * ((i - 1) / 3) : 0;
			xml.append("<ligne><echelon>").append(i).append("</echelon><brut>").append(brut).append("</brut><majore>").append(majore)
					.append("</majore><mini>").append(months > 0 && !average ? duration(months * 3 / 4) : "")
					.append("</mini><max>").append(months > 0 && !average ? duration(months) : "")
					.append("</max><moy>").append(months > 0 && average ? String.valueOf(months) : "")
					.append("</moy><salaire>").append(String.format(Locale.FRANCE, "%.2f €", majore * POINT)).append("</salaire></ligne>\n");
		}
		return xml.toString();
	}

	/** Months in words: 18 gives "1 an 6 mois". */
	static String duration(int months) {
		String years = months >= 12 ? months / 12 + (months >= 24 ? " ans" : " an") : "";
		return (years + (months % 12 > 0 ? " " + months % 12 + " mois" : "")).trim();
	}

	/** The FAQ list: filtered by keywords, foncCode, qualId; newest questions first, or latest answered first (unanswered last). */
	static synchronized Response faq(Request request) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> q : questions)
			if ((request.param("foncCode").isEmpty() || request.param("foncCode").equals(q.get("foncCode")))
					&& (request.param("qualId").isEmpty() || request.param("qualId").equals(q.get("qualId")))
					&& Offers.matches(request.param("keywords"), q.get("titre"), q.get("contenu")))
				found.add(q);
		Map<String, String> lastAnswer = new HashMap<>();
		for (Map<String, String> a : answers)
			lastAnswer.merge(a.get("questionId"), a.get("date"), (x, y) -> x.compareTo(y) > 0 ? x : y);
		Comparator<Map<String, String>> newest = Comparator.comparing(q -> Integer.parseInt(q.get("id")));
		found.sort((request.param("orderBy").equals("sugId") ? newest
				: Comparator.comparing((Map<String, String> q) -> lastAnswer.getOrDefault(q.get("id"), "")).thenComparing(newest)).reversed());
		return page(request, request.param("maxQuestion").isEmpty() ? 10 : Integer.parseInt(request.param("maxQuestion")), found, q -> {
			StringBuilder item = new StringBuilder("<item><id>" + q.get("id") + "</id><titre>" + Site.esc(q.get("titre")) + "</titre><category>"
					+ Site.esc(categories.getOrDefault(q.get("qualId"), "")) + "</category><contenu>" + Site.esc(q.get("contenu")) + "</contenu>");
			for (Map<String, String> a : answers)
				if (a.get("questionId").equals(q.get("id")))
					item.append("<contenu>").append(Site.esc(a.get("contenu"))).append("</contenu>");
			return item.append("</item>").toString();
		});
	}

	/** Adds a question sent by a user (qualId and foncCode as the app sends them); returns its new id. */
	static synchronized String addQuestion(String titre, String qualId, String foncCode, String contenu) {
		String id = String.valueOf(questions.stream().mapToInt(q -> Integer.parseInt(q.get("id"))).max().orElse(0) + 1);
		questions.add(Map.of("id", id, "foncCode", foncCode, "qualId", qualId, "titre", titre, "contenu", contenu));
		return id;
	}

	/** Adds an answer sent by a user to the question of that id. */
	static synchronized void addAnswer(String questionId, String contenu) {
		answers.add(Map.of("questionId", questionId, "date", now(), "contenu", contenu));
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS"));
	}

	/**
	 * A paged answer: the counters, then the items of the requested page (from 1). An empty result still has one page, so the app
	 * shows its "no result" row.
	 */
	static Response page(Request request, int size, List<Map<String, String>> found, Function<Map<String, String>, String> item) {
		int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
		StringBuilder xml = new StringBuilder(HEAD + "<currentPage>" + page + "</currentPage><lineMaxCount>" + found.size() + "</lineMaxCount><pageCount>"
				+ Math.max(1, (found.size() + size - 1) / size) + "</pageCount>\n");
		for (Map<String, String> row : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)))
			xml.append(item.apply(row)).append('\n');
		return Response.xml(xml.append("</results>").toString());
	}
}
