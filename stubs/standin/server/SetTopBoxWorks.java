package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static standin.server.SocketWorks.msg;
import static standin.server.SocketWorks.obj;
import static standin.server.SocketWorks.s;

/**
 * Stands in for the set-top box authentication service: its own socket, one JSON object a line
 * each way. It answers the connection check, the company and Inmarsat code lists, the IMO
 * duplicate check, and registers a vessel (vCode, empty when its IMO number is taken).
 */
class SetTopBoxWorks {

	private final State st;

	SetTopBoxWorks(State st) {
		this.st = st;
	}

	void socket(Socket sock) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
		OutputStream out = sock.getOutputStream();
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty() || line.equals("p")) {
				continue;
			}
			JsonObject m = JsonParser.parseString(line).getAsJsonObject();
			JsonObject b = m.has("body") && m.get("body").isJsonObject() ? m.getAsJsonObject("body") : new JsonObject();
			JsonObject answer = answer(s(m.getAsJsonObject("header"), "work"), b);
			if (answer != null) {
				out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		}
	}

	private JsonObject answer(String work, JsonObject b) {
		synchronized (st) {
			String imo = s(b, "imoNo").trim().toUpperCase();
			switch (work) {
				case "setTopBoxAuthConectionRequest":
					// this service is the hub the box reaches: being asked means connected
					return msg("setTopBoxAuthConectionRsponse", "", obj("isConection", "true"));
				case "setTopBoxAuthCodeRequest": {
					JsonObject body = new JsonObject();
					body.add("vndCode", st.vndCodes.deepCopy());
					body.add("inmarsetCode", st.inmarsatCodes.deepCopy());
					return msg("setTopBoxAuthCodeResponse", "", body);
				}
				case "setTopBoxAuthIMODupCheckRequest":
					return msg("setTopBoxAuthIMODupCheckRsponse", "", obj("isDup", String.valueOf(st.vessels.containsKey(imo))));
				case "setTopBoxAuthInfo": {
					String vCode = "";
					if (imo.isEmpty() || !st.vessels.containsKey(imo)) {
						vCode = s(b, "vslCode").isEmpty() ? "V" + st.nextSeq() : s(b, "vslCode");
						if (!imo.isEmpty()) {
							st.vessels.put(imo, vCode);
						}
					}
					return msg("setTopBoxAuthInfoResponse", "", obj("vCode", vCode));
				}
				default:
					System.err.println("standin: no set-top box work " + work);
					return null;
			}
		}
	}
}
