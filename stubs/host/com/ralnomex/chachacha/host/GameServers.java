package com.ralnomex.chachacha.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's servers (not rebuilt here), plain HTTP on 127.0.0.1 at the port that
 * res/raw/raven_config and res/raw/push_config name.
 * - The billing server ("raven"): bodies are AES/CBC encrypted with KEY and IV, in Base64; a body
 *   it can't decrypt gets HTTP 400. get_nonce and present issue a nonce (one at a time for an
 *   account: while one is open it answers errorCode PURCHASE_IN_PROGRESS); confirm succeeds for
 *   signed data whose developer payload holds an open nonce, and closes it; reconfirm answers
 *   each purchase by that rule; cancel closes the nonce. Each reply carries a new token.
 * - The push server: keeps each device's push info under its device key.
 * It prints one line for each request it answers.
 */
public final class GameServers {
	public static final String KEY = "chachacha-raven!";
	public static final String IV = "raven-iv-0000001";

	private static HttpServer server;
	private static final SecureRandom random = new SecureRandom();
	/** Open nonces, with the account that each was issued to. */
	private static final Map<Long, Long> openNonces = new HashMap<Long, Long>();
	/** The push server's devices: push info by device key. */
	public static final Map<String, JSONObject> pushDevices = new HashMap<String, JSONObject>();
	private static int requestKey;

	private GameServers() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		Properties config = new Properties();
		try (FileReader reader = new FileReader("src/main/res/raw/raven_config")) {
			config.load(reader);
		}
		URL url = new URL(config.getProperty("url_get_nonce"));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 16);
		server.createContext("/raven/", serial(GameServers::raven));
		server.createContext("/nsp2/push", serial(GameServers::push));
		server.start();
	}

	private interface Route {
		void answer(HttpExchange exchange) throws Exception;
	}

	/** One request at a time, as one server process. */
	private static HttpHandler serial(Route route) {
		return exchange -> {
			synchronized (GameServers.class) {
				try {
					route.answer(exchange);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		};
	}

	private static void raven(HttpExchange exchange) throws Exception {
		String name = exchange.getRequestURI().getPath().substring("/raven/".length());
		JSONObject request;
		try {
			request = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE).doFinal(
					Base64.getMimeDecoder().decode(body(exchange))), StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.out.println("[raven] " + name + ": body can't be decrypted -> 400");
			answer(exchange, 400, "");
			return;
		}
		JSONObject req = request.has("purchasesReq") ? request.getJSONObject("purchasesReq") : request.getJSONObject("purchaseReq");
		long accountSeq = req.getLong("accountSeq");
		JSONObject reply = new JSONObject().put("token", 1 + (random.nextLong() >>> 2));
		String outcome;
		if (name.equals("get_nonce") || name.equals("present")) {
			if (openNonces.containsValue(accountSeq)) {
				reply.put("success", false).put("errorCode", "PURCHASE_IN_PROGRESS");
				outcome = "PURCHASE_IN_PROGRESS";
			} else {
				long nonce = 1 + (random.nextLong() >>> 2);
				openNonces.put(nonce, accountSeq);
				reply.put("success", true).put("result", new JSONObject().put("nonce", nonce));
				outcome = req.getString("marketItemId") + (req.has("targetAccountSeq") ? " for " + req.get("targetAccountSeq") : "")
						+ " nonce " + nonce;
			}
		} else if (name.equals("confirm")) {
			boolean confirmed = confirm(req.getString("signedData"));
			reply.put("success", confirmed);
			if (!confirmed) {
				reply.put("errorCode", "INVALID_PURCHASE");
			}
			outcome = confirmed ? "confirmed" : "INVALID_PURCHASE";
		} else if (name.equals("reconfirm")) {
			JSONArray data = req.getJSONArray("purchasedDataList");
			JSONArray results = new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				results.put(new JSONObject().put("success", confirm(data.getString(i))));
			}
			reply.put("success", true).put("result", results);
			outcome = results.toString();
		} else if (name.equals("cancel")) {
			boolean open = openNonces.remove(req.getLong("nonce")) != null;
			reply.put("success", open);
			if (!open) {
				reply.put("errorCode", "UNKNOWN_NONCE");
			}
			outcome = open ? "nonce " + req.getLong("nonce") + " closed" : "UNKNOWN_NONCE";
		} else {
			answer(exchange, 404, "");
			return;
		}
		System.out.println("[raven] " + name + " account " + accountSeq + ": " + outcome);
		answer(exchange, 200, Base64.getEncoder().encodeToString(
				cipher(Cipher.ENCRYPT_MODE).doFinal(reply.toString().getBytes(StandardCharsets.UTF_8))));
	}

	/** Closes the open nonce that the purchase's developer payload holds: false if it holds none. */
	private static boolean confirm(String signedData) {
		try {
			JSONObject payload = new JSONObject(new JSONObject(signedData).getString("developerPayload"));
			return openNonces.remove(payload.getLong("nonce")) != null;
		} catch (Exception e) {
			return false;
		}
	}

	private static void push(HttpExchange exchange) throws Exception {
		JSONObject msgInfo = new JSONObject(body(exchange)).getJSONObject("msginfo");
		JSONObject pushInfo = msgInfo.getJSONObject("pushInfo");
		String msgId = msgInfo.getString("msgId");
		String deviceKey;
		int errorCode = 0;
		if (msgId.endsWith("RegisterPushInfo_Req")) {
			deviceKey = msgInfo.getJSONObject("deviceInfo").getString("deviceKey");
			pushDevices.put(deviceKey, pushInfo);
		} else {
			deviceKey = msgInfo.getString("deviceKey");
			if (pushDevices.containsKey(deviceKey)) {
				pushDevices.put(deviceKey, pushInfo);
			} else {
				errorCode = 404;
			}
		}
		System.out.println("[push] " + msgId + " device " + deviceKey + " " + pushInfo + ": errorCode " + errorCode);
		JSONObject reply = new JSONObject().put("errorCode", errorCode).put("deviceKey", deviceKey).put("requestKey", ++requestKey);
		if (errorCode == 0) {
			reply.put("pushInfo", pushInfo);
		}
		answer(exchange, 200, new JSONObject().put("msginfo", reply).toString());
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/crypto+json+v5;charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
