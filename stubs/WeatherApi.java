// Stand-in for the weather web API (api.openweathermap.org), which these machines can't reach.
// It answers GET /data/2.5/weather?q=NAME from the cities in a data file, read again at each request.
// Start: java stubs/WeatherApi.java PORT stubs/cities.txt, then run the app with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT so that its fixed http URL comes here.
package biz.solrevia.myweather;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WeatherApi
{
	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Weather stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Port 0 takes a free port; the server's address tells which. */
	public static HttpServer start(int port, final Path data) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/data/2.5/weather", exchange ->
		{
			String name = "";
			String query = exchange.getRequestURI().getRawQuery();
			// Every parameter but q is ignored here, appid included, whereas the real
			// OpenWeatherMap API refuses a request that has no valid key.
			for (String part : query == null ? new String[0] : query.split("&"))
			{
				if (part.startsWith("q="))
				{
					name = URLDecoder.decode(part.substring(2), StandardCharsets.UTF_8);
				}
			}
			int code = 404;
			String body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
			// name;temp;temp_min;temp_max (kelvin);humidity;pressure;wind speed;description;icon
			for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
			{
				String[] f = line.split(";");
				// Only a whole, case-insensitive name match counts, so "Paris,fr" finds nothing
				// here, though the real API accepts a country code after a comma.
				if (f.length == 9 && !line.startsWith("#") && f[0].trim().equalsIgnoreCase(name.trim()))
				{
					code = 200;
					body = String.format("{\"name\":\"%s\",\"main\":{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s,\"humidity\":%s,\"pressure\":%s},"
							+ "\"wind\":{\"speed\":%s},\"weather\":[{\"description\":\"%s\",\"icon\":\"%s\"}],\"cod\":200}",
							f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim(), f[6].trim(), f[7].trim(), f[8].trim());
				}
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
}
