/*
 * Stand-in for the suggested-apps server behind GetSuggestApp.url (it cannot be had): a loopback
 * HTTP server. It answers a GET (the reachability check) with an empty page, and the form POST
 * (store, os, code_version) with the catalog file it is given, which holds the list_app array.
 */
package ait.com.suggest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SuggestAppServer {
	private final HttpServer server;

	public SuggestAppServer(final File catalog) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = new byte[0];
				int status = 200;
				if (exchange.getRequestMethod().equals("POST")) {
					String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
					if (form.contains("store=") && form.contains("os=")
							&& form.contains("code_version=")) {
						body = Files.readAllBytes(catalog.toPath());
					} else {
						status = 400;
					}
				}
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/suggest_app/suggest_app.php";
	}

	public void stop() {
		server.stop(0);
	}
}
