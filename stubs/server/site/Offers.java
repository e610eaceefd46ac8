// Part of the local stand-in for the app's web site: the job offers search and the recruiters' logos.
package site;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.*;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import site.Site.Request;
import site.Site.Response;

class Offers {
	/** Filière names by the secId the app sends. */
	static final String[] FILIERES = { "", "Administratif", "Culturel", "", "Technique", "Animation", "Divers", "Sapeur Pompier", "", "",
			"Police", "Sportif", "Multiple", "", "Medico-social" };
	static final String[] TAGS = { "id", "title", "description", "pubDate", "link", "contract-type", "salary", "fn-org", "locality", "state",
			"filiere", "filiere2", "categorie", "statut", "country-name", "tag", "familleMetiers", "img" };

	static void register(Site site) throws Exception {
		List<Map<String, String>> offers = site.table("offers.tsv");
		site.route("/esp_candidats/offres_emploi/recherche_offres.asp", request -> {
			int secId = request.param("secId").isEmpty() ? -1 : Integer.parseInt(request.param("secId"));
			String filiere = secId >= 0 && secId < FILIERES.length ? FILIERES[secId] : "";
			int after = request.param("afterdate").isEmpty() ? 0 : day(request.param("afterdate"));
			return list(request, 20, offers, o -> matches(request.param("qu"), o.get("title"), o.get("description"), o.get("fn-org"), o.get("locality"))
					&& (secId < 0 || !filiere.isEmpty() && (filiere.equals(o.get("filiere")) || filiere.equals(o.get("filiere2"))))
					&& inRegions(request.param("regId"), o.get("regId")) && day(o.get("pubDate")) >= after, TAGS);
		});

		// A plain placeholder for the logos the offers name (their "_big" form), 404 for others.
		byte[] png = png();
		Set<String> logos = new HashSet<>(), images = new HashSet<>();
		for (Map<String, String> o : offers) {
			String[] parts = o.get("img").split("\\.");
			if (parts.length > 1)
				logos.add(parts[0] + "_big." + parts[1]);
			images.add(o.get("ecimg"));
		}
		images.remove("");
		site.route("/download/logo_recruteurs/", request -> image(logos, request, png));
		site.route("/ecimgs/", request -> image(images, request, png));
	}

	static Response image(Set<String> names, Request request, byte[] png) {
		return names.contains(request.path.substring(request.path.lastIndexOf('/') + 1)) ? new Response(200, "image/png", png) : Response.notFound();
	}

	static byte[] png() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x1f4db5));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A paged list answer over the rows the filter keeps: counters, then the page's items with the given tags. */
	static Response list(Request request, int size, List<Map<String, String>> rows, Predicate<Map<String, String>> filter, String... tags) {
		if (!request.param("nbMaxToDisplay").isEmpty())
			size = Integer.parseInt(request.param("nbMaxToDisplay"));
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> row : rows)
			if (filter.test(row))
				found.add(row);
		return Content.page(request, size, found, row -> {
			StringBuilder item = new StringBuilder("<item>");
			for (String tag : tags)
				for (String value : tag.equals("formation") ? row.get(tag).split("\\|") : new String[] { row.get(tag) })
					item.append('<').append(tag).append('>').append(Site.esc(value)).append("</").append(tag).append('>');
			return item.append("</item>").toString();
		});
	}

	/** True when every word of the keywords is a word of the fields (case and accents ignored). */
	static boolean matches(String keywords, String... fields) {
		return words(String.join(" ", fields)).containsAll(words(keywords));
	}

	static Set<String> words(String text) {
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
		Set<String> words = new HashSet<>(Arrays.asList(plain.split("[^a-z0-9]+")));
		words.remove("");
		return words;
	}

	/** No filter, a list of region ids, or 16 ("Toutes régions") in it. */
	static boolean inRegions(String regIds, String regId) {
		List<String> ids = Arrays.asList(regIds.split(","));
		return regIds.isEmpty() || ids.contains("16") || ids.contains(regId);
	}

	/** Year, month and day numbers as one comparable number. */
	static int day(String date) {
		String[] parts = date.split("\\D+");
		return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
	}
}
