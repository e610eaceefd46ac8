// Part of the local stand-in for the app's web site: captcha images and FAQ questions/answers sent by users.
package site;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Random;
import javax.imageio.ImageIO;

import site.Site.Response;

class Contributions {
	/** Characters a code is drawn from (no 0/O, 1/I), and their 5x7 glyphs: one char per row, '0' + the row's 5 bits. */
	static final String GLYPHS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	static final String FONT = ">A1248OO2421A>26:BO22O@N11A>68@NAA>O124888>AA>AA>>AA?12<>AAOAAANAANAAN>A@@@A>LBAAABLO@@N@@OO@@N@@@>A@GAA?AAAOAAA72222B<ABDHDBA@@@@@@OAKEEAAAAAIECAANAAN@@@>AAAEB=NAANDBA?@@>11NO444444AAAAAA>AAAAA:4AAAEEE:AA:4:AAAA:4444O1248@O";

	static void register(Site site) throws Exception {
		site.route("/include/captcha.asp", request -> {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++)
				code.append(GLYPHS.charAt(site.random.nextInt(GLYPHS.length())));
			request.session.put("captcha", code.toString());
			site.record("captchas.tsv", String.valueOf(request.sessionId), code.toString());
			return new Response(200, "image/png", png(code.toString(), site.random));
		});
		site.route("/esp_candidats/grilleindiciaire/wsSendRemarks.asp", request -> {
			Object code = request.session.get("captcha");
			if (code == null || !code.toString().equalsIgnoreCase(request.param("capcha")))
				return Response.text("0");
			String[] cells = { request.param("type"), request.param("sugId"), request.param("qualid"), request.param("sugFonction"),
					request.param("title"), request.param("content"), request.param("email") };
			for (int i = 0; i < cells.length; i++)
				cells[i] = cells[i].replaceAll("[\t\r\n]+", " ");
			site.record("remarks.tsv", cells);
			if (request.param("type").equals("GI_ANSWER"))
				Content.addAnswer(request.param("sugId"), request.param("content"));
			else
				Content.addQuestion(request.param("title"), request.param("qualid"), request.param("sugFonction"), request.param("content"));
			return Response.text("1");
		});
	}

	/** A grey PNG showing the code in 4x-scaled glyphs over a little noise. */
	static byte[] png(String code, Random random) throws IOException {
		int s = 4, w = (code.length() * 6 + 2) * s, h = 11 * s;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, random.nextInt(8) == 0 ? 0xB0B0B0 : 0xF0F0F0);
		for (int i = 0; i < code.length(); i++) {
			int g = GLYPHS.indexOf(code.charAt(i)), dy = random.nextInt(3);
			for (int r = 0; r < 7; r++)
				for (int c = 0; c < 5; c++)
					if ((FONT.charAt(g * 7 + r) - '0' >> 4 - c & 1) == 1)
						for (int k = 0; k < s * s; k++)
							image.setRGB((1 + i * 6 + c) * s + k % s, (1 + dy + r) * s + k / s, 0x303030);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
