/*
 * Starts SolrStandIn on port 1234 over the files in stubs/solr, launches the program once for the
 * class and waits for all six dropdown entries. Each test then presses the program's own controls
 * on the JavaFX thread and reads main's static fields. Most checks read main._grid, indexed
 * [column][row]: row 1 holds headings and the items fill rows 2 onward. Columns 1 to 5 hold title,
 * authors, ID, URL and accession date, and columns 6 to 17 hold one count per month. All tests
 * share one running program, so every run clears the grid before it presses Run.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solr.SolrStandIn;

/** Jobs 2 to 6, with the Solr stand-in answering on localhost:1234. */
class MainJobsTest {
	@BeforeAll
	static void startSolrThenTheProgram() throws Exception {
		SolrStandIn.start(1234, Path.of("stubs/solr"));
		Fx.launch();
		// Six entries means that the collections answer and the communities answer have both been
		// handled.
		Fx.waitFor("the dropdown", () -> main._cmbcomcol.getItems().getSize() == 6);
	}

	@Test
	void menuShowsHelpAndAbout() throws Exception {
		List<MenuItem> items = Fx.call(() -> main._menubar1.getObject().getMenus().get(0).getItems());
		Fx.call(() -> {
			items.get(0).fire();
			// Firing an item runs its handler on this thread before fire returns, so the status
			// text can be read right away.
			assertEquals("Set the Host Name of your DSpace instance", main._txastatus.getText().split("\n")[3]);
			items.get(1).fire();
			assertEquals("Copyright 2017 by Jane Placeholder for Sample Archive", main._txastatus.getText());
			return null;
		});
	}

	static final List<String> DROPDOWN = List.of("Annual Reports: collection 13", "Everything: entire archive",
			"Faculty of Science: community 1", "Library Services: community 2", "Research Papers: collection 12", "Theses: collection 11");

	@Test
	void startFillsTheDropdown() throws Exception {
		assertEquals(DROPDOWN, Fx.call(() -> List.copyOf(main._cmbcomcol.getObject().getItems())));
	}

	/** Picks entry and presses Run; gives the statuses shown from then on, added on the JavaFX thread. */
	static List<String> pressRun(String entry) throws Exception {
		List<String> statuses = new ArrayList<>();
		Fx.call(() -> {
			// With the grid cleared, run's wait throws, which counts as not yet, until main builds
			// the grid of this run.
			main._grid = null;
			// The listener appends on the JavaFX thread, so callers copy the list on that thread
			// too.
			main._txastatus.getObject().textProperty().addListener((text, before, after) -> statuses.add(after));
			main._cmbcomcol.getObject().setValue(entry);
			main._btnrun.getObject().fire();
			return null;
		});
		return statuses;
	}

	/** Presses Run for entry, then waits for the counts of the last of items; gives the statuses shown. */
	static List<String> run(String entry, int items) throws Exception {
		List<String> statuses = pressRun(entry);
		// The items fill rows 2 to items+1, so for 11 items this waits for the first month's count
		// in row 12.
		Fx.waitFor("the counts of row " + (items + 1), () -> !main._grid[6][items + 1].isEmpty());
		return Fx.call(() -> List.copyOf(statuses));
	}

	static List<String> column(int column, int items) {
		return Arrays.asList(main._grid[column]).subList(2, items + 2);
	}

	@Test
	void runFillsTheGridForACollectionACommunityAndTheArchive() throws Exception {
		// With 11 items, the countdown runs from "doing query # 10" to "# 0".
		List<String> statuses = run("Research Papers: collection 12", 11);
		// one statistics query an item, counted down
		assertEquals(IntStream.rangeClosed(0, 10).mapToObj(sent -> "doing query # " + (10 - sent)).toList(),
				statuses.subList(statuses.size() - 11, statuses.size()));
		Fx.call(() -> {
			// The first five headings name the item columns, and the sixth is the first month's
			// range.
			assertEquals(List.of("Title", "Author(s)", "ID#", "URL", "Accession date", "2017-07-01 to 2017-08-01"),
					Arrays.asList(main._grid).subList(1, 7).stream().map(cells -> cells[1]).toList());
			// The default one-year range gives twelve month columns, 6 to 17.
			assertEquals("2018-06-01 to 2018-07-01", main._grid[17][1]);
			// This is row 2 across columns 1 to 17; where an item has several authors, they are
			// joined with '|'.
			assertEquals(List.of("Alpine plant phenology", "Rossi, Marco|Lind, Eva", "106", "http://hdl.handle.net/123456789/106",
					"2016-07-05T09:00:00Z", "2", "0", "0", "1", "0", "0", "0", "0", "0", "0", "0", "1"),
					Arrays.stream(main._grid).skip(1).limit(17).map(cells -> cells[2]).toList());
			assertEquals("2016-03-14T09:30:00Z", main._grid[5][12]);
			// River fish diversity has no author field; the next document's authors stay out of its row.
			assertEquals(List.of("River fish diversity", ""), List.of(main._grid[1][10], main._grid[2][10]));
			// The rows come in title order.
			assertEquals(column(1, 11).stream().sorted().toList(), column(1, 11));
			// Row 3 counts 1 in the second month and 3 in the sixth; the TSV test finds the same
			// numbers on its third line.
			assertEquals("1", main._grid[7][3]);
			assertEquals("3", main._grid[11][3]);
			return null;
		});
		// The rows carry IDs 101 to 112 in title order, so the IDs are sorted before the
		// comparison.
		run("Faculty of Science: community 1", 12);
		assertEquals(List.of("101", "102", "103", "104", "105", "106", "107", "108", "109", "110", "111", "112"),
				Fx.call(() -> column(3, 12).stream().sorted().toList()));
		run("Everything: entire archive", 13);
		assertEquals("113", Fx.call(() -> main._grid[3][8]));
	}

	@Test
	void makeTsvSavesTheGridUnderTheProposedNameAndCancelWritesNothing(@TempDir Path dir) throws Exception {
		run("Research Papers: collection 12", 11);
		System.setProperty("user.dir", dir.toString());
		// The expected name is the dropdown entry and the date range, with each ':' written as
		// ';'.
		Path file = dir.resolve("Research Papers; collection 12 @ 2017-07-01T00;00;00Z to 2018-07-01T00;00;00Z.tsv");
		// A file that is already there makes the dialog ask about replacing it, and the second
		// Return confirms.
		Files.writeString(file, "an older file\n");
		// accept the proposed name, then confirm replacing the file
		pressMakeTsvAndAnswer("key", "Return", "sleep", "2", "key", "Return");
		List<String> lines = Files.readAllLines(file);
		// The file holds one heading line and one line per item: 1 + 11.
		assertEquals(12, lines.size());
		assertTrue(lines.get(0).startsWith("Title\tAuthor(s)\tID#\tURL\tAccession date\t2017-07-01 to 2017-08-01\t"));
		assertTrue(lines.get(0).endsWith("\t2018-06-01 to 2018-07-01"));
		assertEquals("Bee populations in urban parks\tKowalski, Piotr\t104\thttp://hdl.handle.net/123456789/104\t2016-06-01T12:00:00Z"
				+ "\t0\t1\t0\t0\t0\t3\t0\t0\t0\t0\t0\t0", lines.get(2));
		Files.delete(file);
		// The file was deleted first, so an empty folder shows that the cancelled dialog wrote
		// nothing.
		pressMakeTsvAndAnswer("key", "Escape");
		try (var files = Files.list(dir)) {
			assertEquals(0, files.count());
		}
	}

	/** Presses Make TSV and answers the native save dialog with xdotool. */
	static void pressMakeTsvAndAnswer(String... keys) throws Exception {
		// Firing Make TSV does not return while the modal save dialog is open, so the press runs
		// on another thread while this one answers the dialog.
		CompletableFuture<Object> press = CompletableFuture.supplyAsync(() -> {
			try {
				return Fx.call(() -> {
					main._btnmaketsv.getObject().fire();
					return null;
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// xdotool waits for a window with this title, focuses it, then sends the keys.
		List<String> command = new ArrayList<>(List.of("xdotool", "search", "--sync", "--name", "Select output file name",
				"windowfocus", "--sync"));
		command.addAll(List.of(keys));
		Process xdotool = new ProcessBuilder(command).inheritIO().start();
		assertTrue(xdotool.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, xdotool.exitValue());
		press.get(30, TimeUnit.SECONDS);
	}

	@Test
	void resetDuringTheStatisticsQueriesSendsNoFurtherOne() throws Exception {
		boolean[] pressed = {false};
		Fx.call(() -> {
			main._txastatus.getObject().textProperty().addListener((text, before, after) -> {
				// Of 13 items, "# 3" shows for the tenth query: it comes 12 − 3 = 9 queries after
				// the first, in row 2 + 9 = 11.
				if (!pressed[0] && after.equals("doing query # 3")) {
					pressed[0] = true;
					// Run is disabled first, so the test can see that Reset enables it again.
					main._btnrun.setEnabled(false);
					main._btnreset.getObject().fire();
				}
			});
			return null;
		});
		pressRun("Everything: entire archive");
		// Of 13 statistics queries the tenth, for row 11, was the last one sent.
		Fx.waitFor("row 11", () -> !main._grid[6][11].isEmpty());
		// The pause gives any query sent after Reset time to fill a later row.
		Thread.sleep(1000);
		Fx.call(() -> {
			// These are rows 12 to 14, the last three items.
			assertEquals(List.of("", "", ""), column(6, 13).subList(10, 13));
			assertFalse(main._btnrun.getObject().isDisabled());
			return null;
		});
	}
}
