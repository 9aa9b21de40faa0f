// Stand-in for the Dalsarex API server, which can't be had here: an HTTP server on a loopback port.
// Without an OAuth token it answers 401; a POST of a study record is kept under its token (201), and
// a GET lists the token's records.
package jp.dalsarex.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DalsarexApiServer {
	private final Map<String, List<String>> studyRecords = new ConcurrentHashMap<>();
	private final HttpServer server;

	public DalsarexApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/v1/study_records", this::handleStudyRecords);
		server.start();
	}

	public String baseUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	/** The study records (JSON) posted with this token, oldest first. */
	public List<String> studyRecordsOf(String token) {
		return studyRecords.computeIfAbsent(token, t -> new CopyOnWriteArrayList<>());
	}

	public void stop() {
		server.stop(0);
	}

	private void handleStudyRecords(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String token = authorization != null && authorization.startsWith("OAuth ") ? authorization.substring(6) : "";
		int status = 200;
		String answer;
		if (token.isEmpty()) {
			status = 401;
			answer = "{\"error\":\"unauthorized\"}";
		} else if (exchange.getRequestMethod().equals("POST")) {
			answer = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			studyRecordsOf(token).add(answer);
			status = 201;
		} else {
			answer = "[" + String.join(",", studyRecordsOf(token)) + "]";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
