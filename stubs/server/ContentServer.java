/*
 * Stand-in for the guide's content servers: weather, further destinations, the online news list,
 * content images, the offline map package, the feedback provider and the My-Guide upload service.
 * The app's URLs stay as written; stubs/server/hosts maps their host names to 127.0.0.1
 * (-Djdk.net.hosts.file) and feedback.p12 (password changeit) is both this server's key and the
 * test JVM's trust store.
 *
 * Run from the repository root (ports 80 and 443 need root):
 *   java stubs/server/ContentServer.java [upload dir]
 * Listens on 127.0.0.1 ports 80, 8080, 8099 (HTTP) and 443 (HTTPS). Answers come from
 * stubs/server/data (-Dserver.home=<dir> moves that base). Uploads are stored under
 * target/server-uploads unless the argument or -Dserver.store=<dir> names another folder, as
 * <kind>-<id>.properties (the query, decoded as Latin1, plus stored.image when a picture came)
 * and <kind>-<id>.jpg, kind being feedback, contentupload or newsletter.
 *
 *   weather.example:8099/GuideService/service?request_id=wetter&code=&lang=
 *       data/weather/<code lower case>.<lang>.tlc, else .en.tlc
 *   content-dev.example:8080/GoogleMapsServer/service?request_id=destination&platform=&lang=
 *       data/destinations/destinations.<lang>.tlc
 *   online.guide.example:8099/GuideService/service?request_id=news&lang=&platform=
 *       data/online/news.<lang>.tlc
 *   online.guide.example:8099/GuideService/service?request_id=newsletter&name=&email=&lang=&platform=
 *       stored as newsletter-<id>.properties, the id given by this server
 *   <image host>:80/content/<cc>/all/[tn_]<image>.jpg, /content/GuideDestination/<name>.jpg and
 *   /content/<cc>/map/<name>.map (the offline map package)
 *       data/content/...
 *   https://feedback.example/provider.php?request_id=feedbackupload_get_param&... (POST)
 *   upload.content-host.example:8099/ContentService/service?request_id=contentupload&... (POST)
 * Anything else, a missing parameter or a missing file is answered with an error status.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final List<String> IMAGE_HOSTS = List.of("install.guide-content.example",
			"install.travelguide.example", "install.content-host.example", "install.guide.example",
			"downloads.example");
	private static final Pattern IMAGE_PATH = Pattern.compile("/content/((\\w[\\w-]*/all|GuideDestination)/[\\w-]+\\.jpg|\\w[\\w-]*/map/[\\w-]+\\.map)");
	private static final Pattern NAME = Pattern.compile("[a-z0-9_-]+");

	private static Path sData;
	private static Path sStore;
	private static final AtomicLong sLastId = new AtomicLong();

	record Reply(int code, String type, byte[] body) {}

	record Part(String filename, byte[] data) {}

	public static void main(String[] pArgs) throws Exception {
		Path aHome = Path.of(System.getProperty("server.home", "stubs/server"));
		sData = aHome.resolve("data");
		sStore = Path.of(pArgs.length > 0 ? pArgs[0] : System.getProperty("server.store", "target/server-uploads"));
		Files.createDirectories(sStore);
		InetAddress aLoopback = InetAddress.getByName("127.0.0.1");
		ExecutorService aPool = Executors.newCachedThreadPool();

		for (int aPort : new int[] { 80, 8080, 8099 }) {
			HttpServer aServer = HttpServer.create(new InetSocketAddress(aLoopback, aPort), 0);
			aServer.createContext("/", ContentServer::handle);
			aServer.setExecutor(aPool);
			aServer.start();
		}
		KeyStore aKeyStore = KeyStore.getInstance("PKCS12");
		try (InputStream aIn = Files.newInputStream(aHome.resolve("feedback.p12"))) {
			aKeyStore.load(aIn, PASSWORD);
		}
		KeyManagerFactory aKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		aKeys.init(aKeyStore, PASSWORD);
		SSLContext aSsl = SSLContext.getInstance("TLS");
		aSsl.init(aKeys.getKeyManagers(), null, null);
		HttpsServer aHttps = HttpsServer.create(new InetSocketAddress(aLoopback, 443), 0);
		aHttps.setHttpsConfigurator(new HttpsConfigurator(aSsl));
		aHttps.createContext("/", ContentServer::handle);
		aHttps.setExecutor(aPool);
		aHttps.start();
		System.out.println("ContentServer ready on 127.0.0.1:80,443,8080,8099; uploads in " + sStore.toAbsolutePath());
	}

	private static void handle(HttpExchange pExchange) {
		String aHost = pExchange.getRequestHeaders().getFirst("Host");
		aHost = aHost == null ? "" : aHost.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		String aWhere = aHost + ":" + pExchange.getLocalAddress().getPort() + pExchange.getRequestURI().getRawPath();
		Reply aReply;
		try {
			byte[] aBody = pExchange.getRequestBody().readAllBytes();
			aReply = route(pExchange.getRequestMethod(), aWhere, query(pExchange.getRequestURI().getRawQuery()),
					pExchange.getRequestHeaders().getFirst("Content-Type"), aBody);
		} catch (IllegalArgumentException e) {
			System.out.println("bad request: " + e.getMessage());
			aReply = status(400);
		} catch (Exception e) {
			e.printStackTrace();
			aReply = status(500);
		}
		String aQuery = pExchange.getRequestURI().getRawQuery();
		System.out.println(pExchange.getRequestMethod() + " " + aWhere + (aQuery == null ? "" : "?" + aQuery) + " -> "
				+ aReply.code());
		try {
			pExchange.getResponseHeaders().set("Content-Type", aReply.type());
			pExchange.sendResponseHeaders(aReply.code(), aReply.body().length);
			pExchange.getResponseBody().write(aReply.body());
		} catch (Exception e) {
			System.out.println("reply failed: " + e);
		} finally {
			pExchange.close();
		}
	}

	private static Reply route(String pMethod, String pWhere, Map<String, String> pQuery, String pType, byte[] pBody)
			throws Exception {
		String aId = pQuery.get("request_id");
		String aMethod = "GET";
		Reply aReply = null;
		if (pWhere.equals("weather.example:8099/GuideService/service") && "wetter".equals(aId)) {
			String aCode = need(pQuery, "code").toLowerCase(Locale.ROOT);
			aReply = tlc("weather", aCode, need(pQuery, "lang"));
		} else if (pWhere.equals("content-dev.example:8080/GoogleMapsServer/service") && "destination".equals(aId)) {
			need(pQuery, "platform");
			aReply = tlc("destinations", "destinations", need(pQuery, "lang"));
		} else if (pWhere.equals("online.guide.example:8099/GuideService/service") && "news".equals(aId)) {
			need(pQuery, "platform");
			aReply = tlc("online", "news", need(pQuery, "lang"));
		} else if (pWhere.equals("online.guide.example:8099/GuideService/service") && "newsletter".equals(aId)) {
			aReply = newsletter(pQuery);
		} else if (pWhere.equals("feedback.example:443/provider.php") && "feedbackupload_get_param".equals(aId)) {
			aMethod = "POST";
			aReply = feedback(pQuery, pType, pBody);
		} else if (pWhere.equals("upload.content-host.example:8099/ContentService/service")
				&& "contentupload".equals(aId)) {
			aMethod = "POST";
			aReply = contentUpload(pQuery, pType, pBody);
		} else {
			int aColon = pWhere.indexOf(':');
			String aPath = pWhere.substring(pWhere.indexOf('/'));
			if (aColon > 0 && IMAGE_HOSTS.contains(pWhere.substring(0, aColon)) && pWhere.startsWith(":80/", aColon)
					&& IMAGE_PATH.matcher(aPath).matches()) {
				Path aFile = sData.resolve(aPath.substring(1));
				String aType = aPath.endsWith(".map") ? "application/octet-stream" : "image/jpeg";
				aReply = Files.isRegularFile(aFile) ? new Reply(200, aType, Files.readAllBytes(aFile)) : status(404);
			}
		}
		if (aReply == null) return status(404);
		// The method is checked last so that a parameter error is reported before it.
		return aMethod.equals(pMethod) ? aReply : status(405);
	}

	/** data/<dir>/<name>.<lang>.tlc, falling back to English for any other language. */
	private static Reply tlc(String pDir, String pName, String pLang) throws Exception {
		if (!NAME.matcher(pName).matches() || !NAME.matcher(pLang).matches()) {
			throw new IllegalArgumentException("name " + pName + " / lang " + pLang);
		}
		for (String aLang : new String[] { pLang, "en" }) {
			Path aFile = sData.resolve(pDir).resolve(pName + "." + aLang + ".tlc");
			if (Files.isRegularFile(aFile)) {
				return new Reply(200, "text/plain; charset=UTF-8", Files.readAllBytes(aFile));
			}
		}
		return status(404);
	}

	/** The feedback form: every field in the query; a picture comes as one multipart part. */
	private static Reply feedback(Map<String, String> pQuery, String pType, byte[] pBody) throws Exception {
		for (String aKey : new String[] { "mailfrom", "contentcode", "id", "platform", "lang", "filename", "msg" }) {
			need(pQuery, aKey);
		}
		Part aPart = null;
		if (pType != null && pType.startsWith("multipart/")) {
			aPart = multipart(pType, pBody);
			if (aPart == null) throw new IllegalArgumentException("multipart body without its boundary");
		}
		store("feedback", pQuery, aPart);
		return new Reply(200, "text/plain", "status=200".getBytes(StandardCharsets.ISO_8859_1));
	}

	/** A My-Guide entry: every field in the query; a picture comes as the raw body (or one part). */
	private static Reply contentUpload(Map<String, String> pQuery, String pType, byte[] pBody) throws Exception {
		for (String aKey : new String[] { "email", "contentcode", "id", "lang", "headline", "filename", "beschreibung" }) {
			need(pQuery, aKey);
		}
		Part aPart = multipart(pType, pBody);
		if (aPart == null && pBody.length > 0) aPart = new Part("", pBody);
		store("contentupload", pQuery, aPart);
		return new Reply(200, "text/plain", "status=200".getBytes(StandardCharsets.ISO_8859_1));
	}

	/** A subscription: every field in the query; the id is the next free millisecond. */
	private static Reply newsletter(Map<String, String> pQuery) throws Exception {
		for (String aKey : new String[] { "name", "email", "lang", "platform" }) {
			need(pQuery, aKey);
		}
		Map<String, String> aQuery = new LinkedHashMap<>(pQuery);
		aQuery.put("id", String.valueOf(sLastId.updateAndGet(v -> Math.max(v + 1, System.currentTimeMillis()))));
		store("newsletter", aQuery, null);
		return new Reply(200, "text/plain", "status=200".getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void store(String pKind, Map<String, String> pQuery, Part pPart) throws Exception {
		String aId = pQuery.get("id");
		if (!aId.matches("\\d+")) throw new IllegalArgumentException("id " + aId);
		String aBase = pKind + "-" + aId;
		Properties aProperties = new Properties();
		aProperties.putAll(pQuery);
		if (pPart != null) {
			Files.write(sStore.resolve(aBase + ".jpg"), pPart.data());
			aProperties.setProperty("stored.image", aBase + ".jpg");
			if (!pPart.filename().isEmpty()) aProperties.setProperty("stored.image.filename", pPart.filename());
		}
		// Written aside and moved, so a reader never sees half a file.
		Path aTemp = sStore.resolve(aBase + ".properties.tmp");
		try (Writer aWriter = Files.newBufferedWriter(aTemp, StandardCharsets.UTF_8)) {
			aProperties.store(aWriter, pKind);
		}
		Files.move(aTemp, sStore.resolve(aBase + ".properties"), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE);
	}

	/** The first part of a multipart body, or null when the body does not open with the boundary. */
	private static Part multipart(String pType, byte[] pBody) {
		int aAt = pType == null ? -1 : pType.indexOf("boundary=");
		if (aAt < 0) return null;
		byte[] aOpen = ("--" + pType.substring(aAt + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		if (indexOf(pBody, aOpen, 0) != 0) return null;
		int aHeadEnd = indexOf(pBody, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), aOpen.length);
		byte[] aClose = ("\r\n" + new String(aOpen, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
		int aEnd = aHeadEnd < 0 ? -1 : indexOf(pBody, aClose, aHeadEnd + 4);
		if (aEnd < 0) throw new IllegalArgumentException("unterminated multipart body");
		String aHead = new String(pBody, aOpen.length, aHeadEnd - aOpen.length, StandardCharsets.ISO_8859_1);
		Matcher aName = Pattern.compile("filename=\"([^\"]*)\"").matcher(aHead);
		return new Part(aName.find() ? aName.group(1) : "", Arrays.copyOfRange(pBody, aHeadEnd + 4, aEnd));
	}

	private static int indexOf(byte[] pIn, byte[] pWhat, int pFrom) {
		outer: for (int i = pFrom; i <= pIn.length - pWhat.length; i++) {
			for (int j = 0; j < pWhat.length; j++) {
				if (pIn[i + j] != pWhat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** The app encodes its query values as Latin1 (URLEncoder with "Latin1"). */
	private static Map<String, String> query(String pRaw) {
		Map<String, String> aQuery = new LinkedHashMap<>();
		if (pRaw == null) return aQuery;
		for (String aPair : pRaw.split("&")) {
			if (aPair.isEmpty()) continue;
			int aEq = aPair.indexOf('=');
			String aKey = aEq < 0 ? aPair : aPair.substring(0, aEq);
			String aValue = aEq < 0 ? "" : aPair.substring(aEq + 1);
			aQuery.put(URLDecoder.decode(aKey, StandardCharsets.ISO_8859_1),
					URLDecoder.decode(aValue, StandardCharsets.ISO_8859_1));
		}
		return aQuery;
	}

	private static String need(Map<String, String> pQuery, String pKey) {
		String aValue = pQuery.get(pKey);
		if (aValue == null || aValue.isEmpty()) throw new IllegalArgumentException("missing " + pKey);
		return aValue;
	}

	private static Reply status(int pCode) {
		return new Reply(pCode, "text/plain", ("status=" + pCode).getBytes(StandardCharsets.ISO_8859_1));
	}
}
