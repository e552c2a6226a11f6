/*
 * Starts SolrStandIn and the program once. Then calls main's parsing and date helpers directly,
 * and hands _jobdone jobs built here, to check the rules the jobs depend on without going through
 * the grid or the dialog.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solr.SolrStandIn;

/** The rules that the jobs rest on. */
class MainRulesTest {
	@BeforeAll
	static void startSolrThenTheProgram() throws Exception {
		SolrStandIn.start(1234, Path.of("stubs/solr"));
		Fx.launch();
	}

	@Test
	void removeNonNumericKeepsDigitsAndMinusSignsOrGivesZero() throws Exception {
		// A dropdown entry's text after its name gives its number this way; the archive entry has
		// no digit and gets 0.
		assertEquals("12", main._removenonnumeric(": collection 12"));
		assertEquals("-34", main._removenonnumeric(" a-3b4 "));
		assertEquals("0", main._removenonnumeric(": entire archive"));
		assertEquals("0", main._removenonnumeric("-"));
	}

	@Test
	void dateStringPadsMonthAndDay() throws Exception {
		// Ticks are the epoch milliseconds of local midnight, as the date pickers give them, so
		// the expected day holds in any time zone.
		assertEquals("2017-07-01", main._datestring(LocalDate.of(2017, 7, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		assertEquals("2018-11-25", main._datestring(LocalDate.of(2018, 11, 25).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
	}

	@Test
	void parsingStopsWhereNoFurtherTagFollows() throws Exception {
		String block = "<doc><int name=\"search.resourceid\">7</int><arr name=\"author\"><str>Ames, A</str><str>Berg, B</str></arr></doc>";
		assertEquals("7", main._returnparsestr(block, 0, "<int name=\"search.resourceid\">", "</int>"));
		// The time limit turns a call that never returns into a failure instead of a hang; the
		// close tag "</str" without '>' still ends each value.
		assertEquals(List.of("Ames, A", "Berg, B"), assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> main._returnparsestrlist(block, block.indexOf("<arr"), block.indexOf("</arr>"), "<str>", "</str").getObject()));
		// A start of -1, which indexOf gives for a missing tag, yields an empty list.
		assertEquals(List.of(), main._returnparsestrlist(block, -1, block.length(), "<str>", "</str").getObject());
	}

	@Test
	void runListsMonthBoundsFromAMidMonthStartAndSendsNoQueryWithNothingPicked() throws Exception {
		Fx.call(() -> {
			// With a mid-month start, the list holds the picked start, then the first day of each
			// later month, then the picked end.
			main._datepicker1.getObject().setValue(LocalDate.of(2017, 7, 15));
			main._datepicker2.getObject().setValue(LocalDate.of(2017, 10, 20));
			// With no entry picked, Run still builds the date list but sends no query, so the
			// status stays empty.
			main._cmbcomcol.getObject().setValue(null);
			main._txastatus.setText("");
			main._btnrun.getObject().fire();
			assertEquals(List.of("2017-07-15", "2017-08-01", "2017-09-01", "2017-10-01", "2017-10-20"), main._dateslist.getObject());
			assertEquals("", main._txastatus.getText());
			return null;
		});
	}

	@Test
	void dropdownKeepsBothListsWhicheverAnswerComesFirst() throws Exception {
		// The two answers can arrive in either order, so both orders are tried, each after
		// clearing the items.
		for (List<String> order : List.of(List.of("parseCollections", "parseCommunities"), List.of("parseCommunities", "parseCollections"))) {
			httpjob first = answer(order.get(0));
			httpjob second = answer(order.get(1));
			assertEquals(MainJobsTest.DROPDOWN, Fx.call(() -> {
				main._cmbcomcol.getItems().Clear();
				// This calls _jobdone directly on the JavaFX thread, where httputils2service would
				// raise it.
				main._jobdone(first);
				main._jobdone(second);
				return List.copyOf(main._cmbcomcol.getObject().getItems());
			}));
		}
	}

	/** The answer to the dropdown query that main names name. */
	static httpjob answer(String name) throws Exception {
		httpjob job = new httpjob();
		// The job name tells _jobdone which answer the job holds.
		job._initialize(main.ba, name, main.class);
		job._success = true;
		// The body comes straight from SolrStandIn: resource type 3 for the collections answer, 4
		// for the communities, up to 1000 rows.
		job._response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:1234/solr/search/select?indent=on&q="
				+ "search.resourcetype:" + (name.equals("parseCollections") ? 3 : 4) + "&rows=1000")).build(), HttpResponse.BodyHandlers.ofString())
				.body();
		return job;
	}
}
