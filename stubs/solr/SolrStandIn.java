// Stand-in for a DSpace repository's Solr server (stubs/): answers select queries on the cores
// search and statistics from the fixture documents beside this file (one document a line, tab
// separated name=value fields), in Solr 4's XML layout. It knows the query syntax and the date
// facets that main sends, no more. Start it from the project's root: java stubs/solr/SolrStandIn.java
package solr;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SolrStandIn {
	private static final Set<String> INTS = Set.of("search.resourcetype", "search.resourceid", "type", "owningItem");
	private static final Set<String> DATES = Set.of("dc.date.accessioned_dt", "time");
	private static final Pattern SELECT = Pattern.compile("/solr/(search|statistics)/select/?");

	public static void main(String[] args) throws IOException {
		start(1234, Path.of("stubs/solr"));
		System.out.println("Solr stand-in listening on http://localhost:1234/solr");
	}

	/** Serves the cores read from fixtures on the loopback address at port. */
	public static HttpServer start(int port, Path fixtures) throws IOException {
		Map<String, List<Map<String, List<String>>>> cores = new HashMap<>();
		for (String core : List.of("search", "statistics")) {
			List<Map<String, List<String>>> docs = new ArrayList<>();
			for (String line : Files.readAllLines(fixtures.resolve(core + ".txt"))) {
				Map<String, List<String>> doc = new LinkedHashMap<>();
				for (String field : line.split("\t")) {
					String[] nameValue = field.split("=", 2);
					doc.computeIfAbsent(nameValue[0], name -> new ArrayList<>()).add(nameValue[1]);
				}
				docs.add(doc);
			}
			cores.put(core, docs);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Matcher path = SELECT.matcher(exchange.getRequestURI().getPath());
			byte[] body = (path.matches() ? select(cores.get(path.group(1)), exchange.getRequestURI().getRawQuery()) : "Not found")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(path.matches() ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String select(List<Map<String, List<String>>> docs, String rawQuery) {
		Map<String, List<String>> params = new HashMap<>();
		for (String param : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] nameValue = param.split("=", 2);
			params.computeIfAbsent(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), name -> new ArrayList<>())
					.add(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		List<String> queries = new ArrayList<>(params.getOrDefault("fq", List.of()));
		queries.addAll(params.getOrDefault("q", List.of()));
		// Only fq and q filter the documents; sort, fl and the other parameters are ignored, so
		// hits come back in fixture order with all their fields, unlike Solr, which applies sort
		// and fl.
		List<Map<String, List<String>>> found = docs.stream()
				.filter(doc -> queries.stream().allMatch(query -> holds(doc, query, new int[1]))).toList();
		int start = Integer.parseInt(param(params, "start", "0"));
		int end = Math.min(found.size(), start + Integer.parseInt(param(params, "rows", "10")));
		Xml xml = new Xml(param(params, "indent", "").equals("on"));
		// QTime is always 0 here, while Solr reports the time the query took.
		xml.line(0, "<lst name=\"responseHeader\">").line(1, "<int name=\"status\">0</int>").line(1, "<int name=\"QTime\">0</int>").line(0, "</lst>");
		xml.line(0, "<result name=\"response\" numFound=\"" + found.size() + "\" start=\"" + start + "\">");
		for (Map<String, List<String>> doc : found.subList(Math.min(start, end), end)) {
			xml.line(1, "<doc>");
			doc.forEach((name, values) -> {
				// Field types come from the fixed name sets above rather than from a schema as in
				// Solr; every other field but handle goes out as a multivalued arr of str.
				String type = INTS.contains(name) ? "int" : DATES.contains(name) ? "date" : name.equals("isBot") ? "bool" : "str";
				if (type.equals("str") && !name.equals("handle")) {
					xml.line(2, "<arr name=\"" + name + "\">");
					values.forEach(value -> xml.line(3, "<str>" + escape(value) + "</str>"));
					xml.line(2, "</arr>");
				} else {
					xml.line(2, "<" + type + " name=\"" + name + "\">" + escape(values.get(0)) + "</" + type + ">");
				}
			});
			xml.line(1, "</doc>");
		}
		xml.line(0, "</result>");
		if (param(params, "facet", "").equals("true") && params.containsKey("facet.date")) {
			String field = param(params, "facet.date", "");
			String gap = param(params, "facet.date.gap", "+1MONTH");
			// The gap is taken as a number of months, the only unit that main asks for.
			int months = Integer.parseInt(gap.replaceAll("\\D", ""));
			Instant until = Instant.parse(param(params, "facet.date.end", ""));
			xml.line(0, "<lst name=\"facet_counts\">").line(1, "<lst name=\"facet_dates\">").line(2, "<lst name=\"" + field + "\">");
			ZonedDateTime from = Instant.parse(param(params, "facet.date.start", "")).atZone(ZoneOffset.UTC);
			String first = from.toInstant().toString();
			for (; from.toInstant().isBefore(until); from = from.plusMonths(months)) {
				Instant low = from.toInstant();
				Instant high = from.plusMonths(months).toInstant();
				long count = found.stream().filter(doc -> doc.getOrDefault(field, List.of()).stream().map(Instant::parse)
						.anyMatch(time -> !time.isBefore(low) && time.isBefore(high))).count();
				xml.line(3, "<int name=\"" + low + "\">" + count + "</int>");
			}
			xml.line(3, "<str name=\"gap\">" + escape(gap) + "</str>").line(3, "<date name=\"start\">" + first + "</date>")
					.line(3, "<date name=\"end\">" + from.toInstant() + "</date>").line(2, "</lst>").line(1, "</lst>").line(0, "</lst>");
		}
		return xml.line(0, "</response>").text.toString();
	}

	private static String param(Map<String, List<String>> params, String name, String otherwise) {
		return params.getOrDefault(name, List.of(otherwise)).get(0);
	}

	/**
	 * Whether all clauses from pos[0] to the end or to a closing bracket hold for doc. Clauses are
	 * field:value, field:[* TO *] (the field has a value) or a bracketed group, each may be negated
	 * by a leading -, and they are separated by spaces or AND.
	 */
	static boolean holds(Map<String, List<String>> doc, String query, int[] pos) {
		boolean all = true;
		while (true) {
			while (pos[0] < query.length() && query.charAt(pos[0]) == ' ') {
				pos[0]++;
			}
			if (query.startsWith("AND ", pos[0])) {
				pos[0] += 4;
				continue;
			}
			if (pos[0] >= query.length() || query.charAt(pos[0]) == ')') {
				pos[0]++;
				return all;
			}
			boolean negated = query.charAt(pos[0]) == '-';
			if (negated) {
				pos[0]++;
			}
			boolean clause;
			if (query.charAt(pos[0]) == '(') {
				pos[0]++;
				clause = holds(doc, query, pos);
			} else {
				int colon = query.indexOf(':', pos[0]);
				String field = query.substring(pos[0], colon);
				pos[0] = colon + 1;
				if (query.charAt(pos[0]) == '[') {
					// Any range is read as the field having a value: the bounds are skipped,
					// whereas Solr keeps only values within them, so [2010 TO 2011] here matches
					// every document that has the field.
					pos[0] = query.indexOf(']', pos[0]) + 1;
					clause = doc.containsKey(field);
				} else {
					int end = pos[0];
					while (end < query.length() && " )".indexOf(query.charAt(end)) < 0) {
						end++;
					}
					clause = doc.getOrDefault(field, List.of()).contains(query.substring(pos[0], end));
					pos[0] = end;
				}
			}
			all &= clause != negated;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The answer; with indent each element starts a line, two spaces a level. */
	private static class Xml {
		final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
		final boolean indent;

		Xml(boolean indent) {
			this.indent = indent;
		}

		Xml line(int level, String element) {
			text.append(indent ? "\n" + "  ".repeat(level) : "").append(element);
			return this;
		}
	}
}
