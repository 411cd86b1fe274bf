/*
 * Stand-in for the speech service that org.evvotor talks to, which can't be had here. It listens
 * on loopback and does the work with Debian's speech packages (espeak-ng, sox, pocketsphinx,
 * pocketsphinx-en-us):
 *   POST /recognize?apikey=..&words=a,b  body: 16-bit mono PCM at 8000 Hz  ->  the text, one of
 *        the words: sox upsamples to 16 kHz for pocketsphinx's en-us model, the words make its
 *        JSGF grammar.
 *   GET /synthesize?apikey=..&text=..  ->  16-bit mono PCM at 22050 Hz from espeak-ng, made word
 *        by word; header X-Markers holds each URL-encoded word and its audio's byte length.
 * Start: java stubs/SpeechService.java [port]   (default 8080)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SpeechService {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", SpeechService::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Speech service on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath();
		File dir = Files.createTempDirectory("speech").toFile();
		byte[] body;
		int status = 200;
		try {
			if (path.endsWith("/recognize")) {
				body = recognize(dir, exchange.getRequestBody().readAllBytes(), query.getOrDefault("words", "")).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/synthesize")) {
				StringBuilder markers = new StringBuilder();
				body = synthesize(dir, query.getOrDefault("text", ""), markers);
				exchange.getResponseHeaders().add("X-Markers", markers.toString().trim());
			} else {
				status = 404;
				body = new byte[0];
			}
		} catch (IOException | InterruptedException e) {
			status = 500;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		exchange.getResponseBody().write(body);
		exchange.close();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	private static String recognize(File dir, byte[] pcm, String words) throws IOException, InterruptedException {
		File in = new File(dir, "in.raw");
		Files.write(in.toPath(), pcm);
		File wav = new File(dir, "in16k.wav");
		run("sox", "-t", "raw", "-r", "8000", "-e", "signed", "-b", "16", "-c", "1", in.getPath(), "-r", "16000", wav.getPath());
		File grammar = new File(dir, "words.gram");
		Files.writeString(grammar.toPath(), "#JSGF V1.0;\ngrammar words;\npublic <word> = " + String.join(" | ", words.toLowerCase().split(",")) + ";\n");
		return new String(run("pocketsphinx_continuous", "-infile", wav.getPath(), "-jsgf", grammar.getPath(), "-logfn", "/dev/null"), StandardCharsets.UTF_8).trim();
	}

	private static byte[] synthesize(File dir, String text, StringBuilder markers) throws IOException, InterruptedException {
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		File wav = new File(dir, "word.wav");
		for (String word : text.trim().split("\\s+")) {
			if (word.isEmpty()) {
				continue;
			}
			run("espeak-ng", "-w", wav.getPath(), word);
			byte[] pcm = run("sox", wav.getPath(), "-t", "raw", "-r", "22050", "-e", "signed", "-b", "16", "-c", "1", "-");
			audio.write(pcm);
			markers.append(URLEncoder.encode(word, StandardCharsets.UTF_8)).append(' ').append(pcm.length).append(' ');
		}
		return audio.toByteArray();
	}

	/**
	 * Runs a command and returns what it prints; a failing command throws.
	 */
	public static byte[] run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		byte[] out = process.getInputStream().readAllBytes();
		if (process.waitFor() != 0) {
			throw new IOException(command[0] + " failed");
		}
		return out;
	}
}
