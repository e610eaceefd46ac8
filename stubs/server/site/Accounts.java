// Part of the local stand-in for the app's web site: candidate accounts, documents and applications.
package site;

import java.util.*;

import site.Site.Response;

/**
 * Registers the account handlers on the site: logon puts the account matched by e-mail (any case)
 * and password into the session, and connection and get_documents answer for that session or the
 * body's credentials. postule2 answers "1" only when the session's account owns the given CV and
 * letter and the offer exists; it then adds the application with statut "0" to the in-memory map
 * that connection lists and records it in applications.tsv.
 */
class Accounts {
	static void register(Site site) throws Exception {
		List<Map<String, String>> accounts = site.table("accounts.tsv");
		List<Map<String, String>> documents = site.table("documents.tsv"), offers = site.table("offers.tsv");
		// Applications per account id, kept in memory so that new ones show in info2.
		Map<String, List<Map<String, String>>> applications = new HashMap<>();
		for (Map<String, String> a : site.table("applications.tsv"))
			applications.computeIfAbsent(a.get("account"), k -> Collections.synchronizedList(new ArrayList<>())).add(a);

		site.route("/esp_candidats/deposer_un_cv/ws_candidat_logon2.asp", request -> {
			Map<String, String> account = byCredentials(accounts, request);
			if (account == null)
				return Response.text("erreur");
			request.session.put("account", account);
			return Response.text("ok");
		});
		site.route("/include/ws_candidat_connection.asp", request -> {
			Map<String, String> account = user(accounts, request);
			if (account == null)
				return Response.text("");
			StringBuilder xml = new StringBuilder("<user><id>" + account.get("id") + "</id><firstname>" + Site.esc(account.get("firstname"))
					+ "</firstname><lastname>" + Site.esc(account.get("lastname")) + "</lastname><email>" + Site.esc(account.get("email")) + "</email>");
			for (Map<String, String> a : applications.getOrDefault(account.get("id"), List.of()))
				xml.append("<offre><id>").append(a.get("offer")).append("</id><titre>").append(Site.esc(a.get("title")))
						.append("</titre><statut>").append(a.get("statut")).append("</statut></offre>");
			return Response.xml(xml.append("</user>").toString());
		});
		site.route("/esp_candidats/deposer_un_cv/get_documents.asp", request -> {
			Map<String, String> account = user(accounts, request);
			if (account == null)
				return Response.text("");
			StringBuilder xml = new StringBuilder("<documents><CVs>");
			for (String kind : new String[] { "CV", "LM" }) {
				for (Map<String, String> d : documents)
					if (d.get("account").equals(account.get("id")) && d.get("kind").equals(kind))
						xml.append("<item><id>").append(d.get("id")).append("</id><title>").append(Site.esc(d.get("title")))
								.append("</title><date>").append(d.get("date")).append("</date><Fichier>").append(Site.esc(d.get("file")))
								.append("</Fichier></item>");
				xml.append(kind.equals("CV") ? "</CVs><LMs>" : "</LMs>");
			}
			return Response.xml(xml.append("</documents>").toString());
		});
		site.route("/common/logout.asp", request -> {
			request.session.remove("account");
			return Response.text("");
		});
		site.route("/esp_candidats/deposer_un_cv/depot_de_cv_passwordRecover.asp", request -> {
			for (Map<String, String> a : accounts)
				if (a.get("email").equalsIgnoreCase(request.param("Email")))
					return Response.text("ok");
			return Response.text("adresse inconnue");
		});
		site.route("/esp_candidats/offres_emploi/postule2.asp", request -> {
			@SuppressWarnings("unchecked")
			Map<String, String> account = (Map<String, String>) request.session.get("account");
			if (account == null || !owns(documents, account, "CV", request.param("cv_select"))
					|| !owns(documents, account, "LM", request.param("lettre_select")))
				return Response.text("0");
			for (Map<String, String> offer : offers)
				if (offer.get("id").equals(request.param("offID"))) {
					applications.computeIfAbsent(account.get("id"), k -> Collections.synchronizedList(new ArrayList<>()))
							.add(Map.of("offer", offer.get("id"), "title", offer.get("title"), "statut", "0"));
					site.record("applications.tsv", account.get("email"), offer.get("id"), request.param("cv_select"), request.param("lettre_select"));
					return Response.text("1");
				}
			return Response.text("0");
		});
	}

	/** The account the body's userLogin and userPassword name, or null. */
	static Map<String, String> byCredentials(List<Map<String, String>> accounts, Site.Request request) {
		for (Map<String, String> a : accounts)
			if (a.get("email").equalsIgnoreCase(request.param("userLogin")) && a.get("password").equals(request.param("userPassword")))
				return a;
		return null;
	}

	/** The session's logged-in account, else the one the body's credentials name. */
	@SuppressWarnings("unchecked")
	static Map<String, String> user(List<Map<String, String>> accounts, Site.Request request) {
		Object account = request.session.get("account");
		return account != null ? (Map<String, String>) account : byCredentials(accounts, request);
	}

	static boolean owns(List<Map<String, String>> documents, Map<String, String> account, String kind, String id) {
		for (Map<String, String> d : documents)
			if (d.get("id").equals(id) && d.get("kind").equals(kind) && d.get("account").equals(account.get("id")))
				return true;
		return false;
	}
}
