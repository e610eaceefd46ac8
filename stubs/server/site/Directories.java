// Part of the local stand-in for the app's web site: the directories of local authorities and of schools.
package site;

import java.util.*;

class Directories {
	static void register(Site site) throws Exception {
		List<Map<String, String>> offers = site.table("offers.tsv");
		List<Map<String, String>> collectivites = site.table("collectivites.tsv");
		// An authority's current offers are those it publishes as employer.
		for (Map<String, String> c : collectivites)
			c.put("nboffres", String.valueOf(offers.stream().filter(o -> o.get("fn-org").equalsIgnoreCase(c.get("name"))).count()));
		site.route("/esp_entreprises/annuaire_entreprises/get_collectivites.asp", request -> Offers.list(request, 20, collectivites,
				c -> Offers.matches(request.param("motclef"), c.get("name"), c.get("city"), c.get("cp"), c.get("departement"))
						&& Offers.inRegions(request.param("regId"), c.get("regId")),
				"id", "name", "city", "cp", "region", "nboffres", "type", "maire", "phone", "fax", "address1", "address2", "website", "email",
				"departement", "population", "insee", "siren"));

		List<Map<String, String>> ecoles = site.table("ecoles.tsv");
		site.route("/esp_candidats/ecoles/get_ecoles.asp", request -> {
			String kind = request.param("ecoEtbKind"), duration = request.param("ecoDuration"), dep = request.param("ecoDep");
			String sector = request.param("ecoPublic");
			return Offers.list(request, 15, ecoles, e -> Offers.matches(request.param("keywords"), e.get("nom"), e.get("city"), e.get("departement"),
					e.get("info"), e.get("formation"))
					&& (kind.isEmpty() || kind.equalsIgnoreCase(e.get("kind")))
					&& (duration.isEmpty() || Arrays.asList(e.get("durees").split(",")).contains(duration))
					&& (dep.isEmpty() || Integer.parseInt(dep) == Integer.parseInt(e.get("dep")))
					// Private schools are those whose info says so, as the app reads it.
					&& (sector.isEmpty() || sector.equals("priv") == (e.get("info").contains("privé") || e.get("info").contains("Privé"))),
					"id", "nom", "departement", "city", "info", "formation", "phone", "fax", "email", "website", "address");
		});
	}
}
