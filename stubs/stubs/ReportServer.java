package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the crash report server: a small HTTP server on this machine, on the port of the
 * error_report_url setting. It keeps each multipart report that it receives in a folder under
 * target/reports, prints each field and the size of the file part, and answers 200.
 */
public class ReportServer
{
	private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			keep(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static void keep(String contentType, byte[] body) throws IOException
	{
		File folder = new File("target/reports/" + System.currentTimeMillis());
		folder.mkdirs();
		System.out.println("report server <- report, kept in " + folder);
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		// ISO-8859-1 maps each byte to one char, so the file part's bytes come back unchanged.
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = NAME.matcher(head);
			Matcher filename = FILENAME.matcher(head);
			if (!name.find()) continue;
			if (filename.find()) {
				Files.write(new File(folder, filename.group(1)).toPath(), value);
				System.out.println("report server <- " + name.group(1) + ": file " + filename.group(1) + ", " + value.length + " bytes");
			}
			else {
				Files.write(new File(folder, name.group(1) + ".txt").toPath(), value);
				System.out.println("report server <- " + name.group(1) + ": " + new String(value, StandardCharsets.UTF_8));
			}
		}
	}
}
