// Stand-in for the geocoding service (ditu.google.cn/maps/api/geocode/json) and the cell lookup
// (www.google.com/loc/json) that cn.com.calrera.icar.loc.GeoCoding and Geolocation call. Answers
// are computed from stubs/data/cities.csv, provinces.csv and cells.csv: a position maps to the
// nearest known city within RANGE_KM, named as a geocoder names it ("深圳" -> "深圳市").
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoStub {
	static final double RANGE_KM = 60;

	static class City {
		String name, province;
		double lat, lng;
	}

	public static void register(HttpServer server, File dataDir) {
		Map<String, String> provinces = new HashMap<>();
		for (String[] r : csv(new File(dataDir, "provinces.csv")))
			provinces.put(r[0], r[1]);
		List<City> cities = new ArrayList<>();
		for (String[] r : csv(new File(dataDir, "cities.csv"))) {
			City c = new City();
			c.name = r[1];
			c.province = provinces.getOrDefault(r[2], "");
			c.lat = Double.parseDouble(r[8]);
			c.lng = Double.parseDouble(r[9]);
			cities.add(c);
		}
		Map<String, double[]> cells = new HashMap<>();
		for (String[] r : csv(new File(dataDir, "cells.csv")))
			cells.put(r[0] + "/" + r[1] + "/" + r[2] + "/" + r[3],
					new double[] { Double.parseDouble(r[4]), Double.parseDouble(r[5]) });

		server.createContext("/maps/api/geocode/json", ex -> {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			City city = null;
			String status = "ZERO_RESULTS";
			try {
				if (q.containsKey("latlng")) {
					String[] ll = q.get("latlng").split(",");
					city = nearest(cities, Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
				} else if (q.containsKey("address")) {
					String a = q.get("address").trim();
					for (City c : cities)
						if (a.contains(c.name)
								&& (city == null || c.name.length() > city.name.length()))
							city = c;
				} else {
					status = "INVALID_REQUEST";
				}
			} catch (RuntimeException e) {
				status = "INVALID_REQUEST";
			}
			String body;
			if (city == null) {
				body = "{\"results\":[],\"status\":\"" + status + "\"}";
			} else {
				String loc = locality(city);
				body = "{\"results\":[{\"address_components\":["
						+ component(loc, loc, "locality")
						+ "," + component(city.province, city.province, "administrative_area_level_1")
						+ "," + component("中国", "CN", "country") + "],"
						+ "\"formatted_address\":\"中国" + city.province + loc + "\","
						+ "\"geometry\":{\"location\":{\"lat\":" + city.lat + ",\"lng\":" + city.lng
						+ "},\"location_type\":\"APPROXIMATE\"},"
						+ "\"types\":[\"locality\",\"political\"]}],\"status\":\"OK\"}";
			}
			send(ex, 200, body);
		});

		server.createContext("/loc/json", ex -> {
			String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			double[] pos = cells.get(field(req, "mobile_country_code") + "/" + field(req, "mobile_network_code")
					+ "/" + field(req, "location_area_code") + "/" + field(req, "cell_id"));
			if (!"POST".equals(ex.getRequestMethod()) || pos == null) {
				send(ex, 404, "{}");
				return;
			}
			City city = nearest(cities, pos[0], pos[1]);
			String addr = city == null ? "" : ",\"address\":{\"country\":\"中国\",\"country_code\":\"CN\",\"region\":\""
					+ city.province + "\",\"city\":\"" + locality(city) + "\"}";
			send(ex, 200, "{\"location\":{\"latitude\":" + pos[0] + ",\"longitude\":" + pos[1]
					+ addr + ",\"accuracy\":1500.0}}");
		});
	}

	static String locality(City c) {
		return c.name.endsWith("市") ? c.name : c.name + "市";
	}

	static String component(String longName, String shortName, String type) {
		return "{\"long_name\":\"" + longName + "\",\"short_name\":\"" + shortName + "\",\"types\":[\"" + type
				+ "\",\"political\"]}";
	}

	static City nearest(List<City> cities, double lat, double lng) {
		City best = null;
		double bestKm = RANGE_KM;
		for (City c : cities) {
			double km = distanceKm(lat, lng, c.lat, c.lng);
			if (km <= bestKm) {
				bestKm = km;
				best = c;
			}
		}
		return best;
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?\\d+)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static List<String[]> csv(File f) {
		List<String[]> rows = new ArrayList<>();
		List<String> lines;
		try {
			lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String line : lines.subList(1, lines.size()))
			if (!line.trim().isEmpty())
				rows.add(line.trim().split(","));
		return rows;
	}

	static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
