/*
 * Launches the program with no Solr server listening and waits for the tunnel instructions in the
 * status area. Then checks the window title, that Make TSV sits in the window's scene, and the
 * default date range of one year.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.time.LocalDate;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** Job 1: the start, with no Solr server listening. */
class MainStartTest {
	@Test
	void startOpensTheWindowAndExplainsTheTunnelWhenSolrIsDown() throws Exception {
		Fx.launch();
		Fx.waitFor("the tunnel instructions", () -> main._txastatus.getText().contains("First make an SSH tunnel"));
		Fx.call(() -> {
			Stage stage = main._mainform.stage;
			assertEquals("SOLR activity downloader", stage.getTitle());
			assertSame(stage.getScene(), main._btnmaketsv.getObject().getScene());
			assertEquals(LocalDate.of(2017, 7, 1), main._datepicker1.getObject().getValue());
			assertEquals(LocalDate.of(2018, 7, 1), main._datepicker2.getObject().getValue());
			return null;
		});
	}
}
