package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solr.SolrStandIn;

/** Jobs 2 to 6, with the Solr stand-in answering on localhost:1234. */
class MainJobsTest {
	@BeforeAll
	static void startSolrThenTheProgram() throws Exception {
		SolrStandIn.start(1234, Path.of("stubs/solr"));
		Fx.launch();
		Fx.waitFor("the dropdown", () -> main._cmbcomcol.getItems().getSize() == 6);
	}

	@Test
	void menuShowsHelpAndAbout() throws Exception {
		List<MenuItem> items = Fx.call(() -> main._menubar1.getObject().getMenus().get(0).getItems());
		Fx.call(() -> {
			items.get(0).fire();
			assertEquals("Set the Host Name of your DSpace instance", main._txastatus.getText().split("\n")[3]);
			items.get(1).fire();
			assertEquals("Copyright 2017 by Jane Placeholder for Sample Archive", main._txastatus.getText());
			return null;
		});
	}

	@Test
	void startFillsTheDropdown() throws Exception {
		assertEquals(List.of("Annual Reports: collection 13", "Everything: entire archive", "Faculty of Science: community 1",
				"Library Services: community 2", "Research Papers: collection 12", "Theses: collection 11"),
				Fx.call(() -> List.copyOf(main._cmbcomcol.getObject().getItems())));
	}
}
