/*
 * Stand-ins for the app's own servers, which can't be had here: the ad choice
 * (http://ads.example/test/location_more.php), the status light (http://api.example/statusLight.json)
 * and the recognition server (https://recognizer.example/index.php/face/getFaceRecognize).
 * stubs/hosts points those names at 127.0.0.1, where start() listens on ports 80 and 443; the
 * HTTPS certificate is stubs/recognizer.p12, which is also the client's trust store.
 * System properties set the answers: stub.ad (the network's name, default hodo; "none" answers
 * 404), stub.face (default 0; "none" answers 500), stub.recognizeDelay (milliseconds before the
 * recognition reply, default 0), stub.statusDelay (milliseconds before the status reply, default 0).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {
	private StandInServers() {
	}

	/** Starts both servers once per JVM; later calls, from any class loader, do nothing. */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stub.started") != null)
			return;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/test/location_more.php", ex -> {
			String ad = System.getProperty("stub.ad", "hodo");
			answer(ex, "none".equals(ad) ? 404 : 200, "none".equals(ad) ? "" : ad);
		});
		http.createContext("/statusLight.json", ex -> {
			pause("stub.statusDelay");
			String face = System.getProperty("stub.face", "0");
			answer(ex, "none".equals(face) ? 500 : 200,
					"none".equals(face) ? "" : "{\"face\":" + face + "}");
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/index.php/face/getFaceRecognize", StandInServers::recognize);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		System.setProperty("stub.started", "true");
	}

	/**
	 * Reads the multipart upload. No userfile part answers an empty body; a userfile that is no
	 * image answers not found (code 1); an image answers found (code 2), with a name and a result
	 * address made from its bytes, its mean brightness as the score and its size as the comment.
	 */
	static void recognize(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		pause("stub.recognizeDelay");
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] file = type == null || !type.contains("boundary=") ? null
				: part(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), "userfile");
		if (file == null) {
			answer(ex, 200, "");
			return;
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
		if (image == null) {
			answer(ex, 200, "{\"code\":\"1\"}");
			return;
		}
		long light = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				light += ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3;
			}
		int score = (int) (light * 100 / (255L * image.getWidth() * image.getHeight()));
		CRC32 crc = new CRC32();
		crc.update(file);
		String id = Long.toHexString(crc.getValue());
		answer(ex, 200, "{\"code\":\"2\",\"name\":\"Face " + id + "\",\"score\":\"" + score
				+ "\",\"comment\":\"" + image.getWidth() + "x" + image.getHeight()
				+ " pixels\",\"result_url\":\"https://recognizer.example/result/" + id + "\"}");
	}

	/** The content of the named part of a multipart body, or null when there is none. */
	static byte[] part(byte[] body, String boundary, String name) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = text.split("--" + java.util.regex.Pattern.quote(boundary));
		for (String p : parts) {
			int end = p.indexOf("\r\n\r\n");
			if (end < 0 || !p.substring(0, end).contains("name=\"" + name + "\""))
				continue;
			String content = p.substring(end + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			return content.getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	private static void pause(String delay) {
		try {
			Thread.sleep(Long.getLong(delay, 0));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			ex.getResponseBody().write(bytes);
		ex.close();
	}
}
