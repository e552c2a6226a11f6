/*
 * Drives a JavaFX window that downloads item details and monthly view counts from Solr search and
 * statistics cores and saves them as a tab-separated table. At start-up, _appstart sets defaults
 * and sends two jobs that fill the collection/community dropdown. _btnrun_action builds month
 * boundaries and queues a count query. Each response reaches _jobdone, which dispatches on the job
 * name, and each handler may queue more queries and then calls _readquerylist, so only one queued
 * request is in flight at a time. Items and counts fill the shared _grid, which _btnmaketsv_action
 * writes to a file.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.jmsgboxes.Msgboxes;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.ComboBoxWrapper;
import anywheresoftware.b4j.objects.DatePickerWrapper;
import anywheresoftware.b4j.objects.FileChooserWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.ListViewWrapper;
import anywheresoftware.b4j.objects.MenuItemWrapper;
import anywheresoftware.b4j.objects.ProgressIndicatorWrapper;
import anywheresoftware.b4j.objects.ScrollPaneWrapper;
import anywheresoftware.b4j.objects.TextInputControlWrapper;

import java.util.Arrays;

import javafx.application.Application;
import javafx.scene.control.MenuItem;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class main extends Application {
	
	/**
	 * One queued HTTP request: qStart and qRows are the URL pieces a paging start value and a row
	 * count are joined between, q is the full URL sent, purpose is also used as the job name that
	 * _jobdone dispatches on, and gridColumn/GridRow give the first _grid cell a statistics result
	 * is written to.
	 */
	public static class _queryque {
		public boolean IsInitialized;
public String qStart;
public String qRows;
public String q3;
public String q;
public String purpose;
public int gridColumn;
public int GridRow;

public void Initialize() {
IsInitialized = true;
qStart = "";
qRows = "";
q3 = "";
q = "";
purpose = "";
gridColumn = 0;
GridRow = 0;
}
 
		@Override
		 public String toString() {
			return BA.TypeToString(this, false);
		}
	}public static class _metadata {
		/**
		 * Per-item record for _metadata, stored in _itemmetadata under its id and read back when
		 * the grid is filled; Authors holds one entry per author value found.
		 */
		public boolean IsInitialized;
public int id;
public String Title;
public String URL;
public anywheresoftware.b4a.objects.collections.List Authors;
public String AccessionDate;

public void Initialize() {
IsInitialized = true;
Title = "";
URL = "";
id = 0;
AccessionDate = "";
Authors = new anywheresoftware.b4a.objects.collections.List();
}
 
		@Override
		 public String toString() {
			return BA.TypeToString(this, false);
		}
	}
	public static main mostCurrent = new main();
	/**
	 * The static block below registers this class's subs with ba and, only when ba's class name
	 * ends in ShellBA, raises SHELL and CREATE events.
	 */
	public static BA ba = new FxBA("b4j.example","b4j.example.main",null);
    static {
		  ba.loadHtSubs(main.class);
          if (ba.getClass().getName().endsWith("ShellBA")) {
              ba.raiseEvent2(null, true, "SHELL", false);
		      ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.main", ba); 
          }
	}
	private static boolean processGlobalsRun;
public static void main (final String[] args) {
		launch(args);
	}
	
	/**
	 * Runs on the JavaFX thread: turns off LCD text smoothing, sets density from the primary
	 * screen's DPI, runs the one-time globals setup, wraps the stage in a 600 by 650 form and
	 * raises appstart with the raw command-line arguments. Any Throwable is printed and the
	 * process exits with status 1.
	 */
	@Override
	public void start(Stage stage) {
		try {
			System.setProperty("prism.lcdtext", "false");
			FxBA.application = this;
			Common.setDensity(Screen.getPrimary().getDpi());
			Common.LogDebug("Program started.");
			initializeProcessGlobals();
			Form mainform = new Form();
			mainform.initWithStage(ba, stage, 600, 650);
			ba.raiseEvent(null, "appstart", mainform, getParameters().getRaw().toArray(new String[0]));
		}
		catch (Throwable e) {
			BA.printException(e, true);
			System.exit(1);
		}
	}
public static Common __c = null;
	public static anywheresoftware.b4j.objects.JFX _fx = null;
public static anywheresoftware.b4j.objects.Form _mainform = null;
public static anywheresoftware.b4j.objects.ButtonWrapper _btnrun = null;
public static anywheresoftware.b4j.objects.DatePickerWrapper _datepicker1 = null;
public static anywheresoftware.b4a.objects.collections.List _stats1a = null;
public static String _timespan = "";
/**
 * FIFO of _queryque entries waiting to be sent; _readquerylist takes from index 0.
 */
public static anywheresoftware.b4a.objects.collections.List _querylist = null;
public static anywheresoftware.b4j.objects.ButtonWrapper _btnreset = null;
public static anywheresoftware.b4j.objects.DatePickerWrapper _datepicker2 = null;
public static anywheresoftware.b4j.objects.TextInputControlWrapper.TextAreaWrapper _txastatus = null;
public static anywheresoftware.b4j.objects.ButtonWrapper _btnmaketsv = null;
public static anywheresoftware.b4j.objects.ComboBoxWrapper _cmbcomcol = null;
public static String _handleprefix = "";
public static String _solrurl = "";
public static anywheresoftware.b4j.objects.ListViewWrapper _listview1 = null;
public static anywheresoftware.b4j.objects.ScrollPaneWrapper _scrollpane1 = null;
/**
 * Entries of the form "Title:id"; sorting it sorts grid rows by title, and the id is recovered
 * after the last colon.
 */
public static anywheresoftware.b4a.objects.collections.List _titlesandidslist = null;
/**
 * Boundary dates as "yyyy-MM-dd"; n entries give n-1 date ranges and n+4 written table columns.
 */
public static anywheresoftware.b4a.objects.collections.List _dateslist = null;
/**
 * Maps each item id to its _metadata record.
 */
public static anywheresoftware.b4a.objects.collections.Map _itemmetadata = null;
/**
 * Output table indexed [column][row]. Row 1 holds headers and items start at row 2; column 0 and
 * row 0 are never written to the file. Columns 1 to 5 hold item details and statistics counts
 * start at column 6.
 */
public static String[][] _grid = null;
public static anywheresoftware.b4j.objects.ProgressIndicatorWrapper _progressindicator1 = null;
public static anywheresoftware.b4j.objects.MenuItemWrapper.MenuBarWrapper _menubar1 = null;
public static anywheresoftware.b4j.objects.TextInputControlWrapper.TextAreaWrapper _textareaclickcatch = null;
public static b4j.example.httputils2service _httputils2service = null;
	public static Class<?> getObject() {
		return main.class;
	}

	/**
	 * _readsystemvariables must run first, because it initializes the lists and map that later
	 * handlers use. The dropdown is filled asynchronously, so it may still be empty when the form
	 * appears.
	 */
	public static String _appstart(anywheresoftware.b4j.objects.Form form, String[] args) throws Exception {
		_readsystemvariables();
		_mainform = form;
		_mainform.SetFormStyle("UNIFIED");
		_mainform.setTitle("SOLR activity downloader");
		_mainform.getRootPane().LoadLayout(ba, "SOLRinterface2");
		_mainform.Show();
		Common.Log("29:" + BA.NumberToString(_datepicker1.getDateTicks()));
		// The literal T and Z in this pattern let DateParse read strings like those below. The
		// format stays in force globally, so DateTime.Date calls later also produce this full
		// form.
		DateTime.setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
		// Default window is one year, from the first of one July to the first of the next.
		_datepicker1.setDateTicks(DateTime.DateParse("2017-07-01T00:00:00Z"));
		_datepicker2.setDateTicks(DateTime.DateParse("2018-07-01T00:00:00Z"));
		_fillcollectioncommunitydropdown();
		return "";
	}

	/**
	 * Asks for a save path, then writes _grid as tab-separated rows. An empty returned name means
	 * nothing is written.
	 */
	public static String _btnmaketsv_action() throws Exception {
		FileChooserWrapper chooser = new FileChooserWrapper();
		chooser.Initialize();
		chooser.setInitialDirectory(File.getDirApp());
		// Suggested name joins the selected dropdown entry and both picked dates, which the global
		// date format renders with time and colons.
		chooser.setInitialFileName(BA.ObjectToString(_cmbcomcol.getValue()) + " @ "
				+ DateTime.Date(_datepicker1.getDateTicks()) + " to "
				+ DateTime.Date(_datepicker2.getDateTicks()) + ".tsv");
		// slashes and colons are not allowed in file names
		chooser.setInitialFileName(chooser.getInitialFileName().replace("/", "-").replace(":", ";"));
		chooser.SetExtensionFilter("Tab Separated Variable file", Common.ArrayToList(new String[]{"*.tsv"}));
		chooser.setTitle("Select output file name");
		String fileName = chooser.ShowSave(_mainform);
		Common.Log("768:" + fileName);
		Common.Log("769:" + BA.ObjectToString(chooser));
		if (fileName.length() > 0) {
			File.TextWriterWrapper writer = new File.TextWriterWrapper();
			writer.Initialize(File.OpenOutput(fileName, "", false).getObject());
			// Rows 1 to items+1 are the header row plus one row per item; for example 25 items
			// give rows 1 to 26.
			int lastRow = _titlesandidslist.getSize() + 1;
			for (int row = 1; row <= lastRow; row++) {
				// Columns 1 to dates+4: with 13 boundary dates that is columns 1 to 17, matching
				// the last range header at column 6+11.
				int lastColumn = _dateslist.getSize() + 4;
				for (int column = 1; column <= lastColumn; column++) {
					writer.Write(_grid[column][row]);
					if (column < lastColumn) {
						writer.Write("\t");
					}
				}
				writer.Write("\n");
			}
			writer.Close();
			return "";
		}
		return "";
	}

	/**
	 * Re-enables Run and drops any queued queries; a request already sent still completes and
	 * reaches _jobdone.
	 */
	public static String _btnreset_action() throws Exception {
		_btnrun.setEnabled(true);
		_querylist.Clear();
		return "";
	}

	/**
	 * Starts a download: rebuilds the date boundaries, turns the dropdown selection into a
	 * location filter and queues a count query whose response starts the rest of the chain.
	 */
	public static String _btnrun_action() throws Exception {
		String selection = BA.ObjectToString(_cmbcomcol.getValue());
		_dateslist.Clear();
		_titlesandidslist.Clear();
		DateTime.setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
		long dateTicks = _datepicker1.getDateTicks();
		_dateslist.Add(_datestring(_datepicker1.getDateTicks()));
		// build the list of month boundaries between the two picked dates
		while (dateTicks < _datepicker2.getDateTicks()) {
			// A start on the first of the month steps a whole month. From 2017-07-01 to 2018-07-01
			// this yields 2017-07-01, 2017-08-01 up to 2018-07-01, thirteen entries in all.
			if (DateTime.GetDayOfMonth(dateTicks) == 1) {
				dateTicks = DateTime.Add(dateTicks, 0, 1, 0);
			} else {
				// Otherwise the next boundary is the first of the start picker's month at 00:00:01
				// plus one month, so later passes land on day 1 and take the first branch.
				long monthStart = DateTime.DateParse(BA.NumberToString(DateTime.GetYear(_datepicker1.getDateTicks()))
						+ "-" + BA.NumberToString(DateTime.GetMonth(_datepicker1.getDateTicks())) + "-01T00:00:01Z");
				dateTicks = DateTime.Add(monthStart, 0, 1, 0);
			}
			// Clamping makes the final entry the end date, so the last range may be shorter than a
			// month.
			if (dateTicks > _datepicker2.getDateTicks()) {
				dateTicks = _datepicker2.getDateTicks();
			}
			_dateslist.Add(_datestring(dateTicks));
		}
		Common.Log("223:" + BA.ObjectToString(_dateslist));
		// ObjectToString gives "null" when nothing is selected, and then no query is queued.
		if (!selection.equals("null")) {
			String locationFilter = "";
			// Taking text from the last colon keeps titles that contain colons intact: "Maps:
			// collection 42" gives ": collection 42", which reduces to 42.
			String idPart = selection.substring(selection.lastIndexOf(":"));
			int locationId = (int) Double.parseDouble(_removenonnumeric(idPart));
			// The kind word picks the Solr field; "Everything: entire archive" reduces to 0 and
			// ends with no filter, so the whole index is counted. The trailing +AND+ joins the
			// filter to the resource-type term.
			if (idPart.contains("collection")) {
				locationFilter = "location.coll:" + BA.NumberToString(locationId) + "+AND+";
			}
			if (idPart.contains("community")) {
				locationFilter = "location.comm:" + BA.NumberToString(locationId) + "+AND+";
			}
			if (idPart.contains("entire")) {
				locationFilter = "";
			}
			_queryque query = new _queryque();
			query.Initialize();
			query.qStart = "http://localhost:1234/solr/search/select/?q=" + locationFilter
					+ "search.resourcetype:2&version=2.2&start=";
			query.qRows = "&rows=";
			query.q3 = "&indent=on";
			// Start 0 and rows 0 ask only for numFound; qStart and qRows are kept so the count
			// handler can build page URLs from them.
			query.q = query.qStart + "0" + query.qRows + "0" + query.q3;
			Common.Log("238:" + query.q);
			query.purpose = "CountItemsThenGetTitlesAndIDs";
			_querylist.Add(query);
			_readquerylist();
		}
		return "";
	}

	/**
	 * Builds a statistics-core query with a time-range filter from both pickers and an owning
	 * collection or community filter, then queues it under the purpose CountSearches; with no
	 * selection it shows a message box instead.
	 */
	public static String _btnrunold_action() throws Exception {
		_btnrun.setEnabled(false);
		String query = _solrurl + "/select?indent=on&version=2.2";
		query = query + "&fq=isBot:False&qt=standard&wt=standard";
		query = query + "&facet=true&facet.field=epersonid";
		query = query + "&q=type:0";
		query = query + "&fl=*%2Cscore";
		query = query + "&start=";
		// Produces "&fq=time:[Y-M-DTtimeZ%20TO%20Y-M-DTtimeZ]", where %20 encodes the spaces
		// around TO.
		_timespan = "&fq=time:[" + BA.NumberToString(DateTime.GetYear(_datepicker1.getDateTicks())) + "-"
				+ BA.NumberToString(DateTime.GetMonth(_datepicker1.getDateTicks())) + "-"
				+ BA.NumberToString(DateTime.GetDayOfMonth(_datepicker1.getDateTicks())) + "T"
				+ DateTime.Time(_datepicker1.getDateTicks()) + "Z";
		_timespan = _timespan + "%20TO%20" + BA.NumberToString(DateTime.GetYear(_datepicker2.getDateTicks())) + "-"
				+ BA.NumberToString(DateTime.GetMonth(_datepicker2.getDateTicks())) + "-"
				+ BA.NumberToString(DateTime.GetDayOfMonth(_datepicker2.getDateTicks())) + "T"
				+ DateTime.Time(_datepicker2.getDateTicks()) + "Z]";
		Common.Log("272:" + DateTime.Date(_datepicker1.getDateTicks()));
		String selection = BA.ObjectToString(_cmbcomcol.getValue());
		if (!selection.equals("null")) {
			String idPart = selection.substring(selection.lastIndexOf(":"));
			String owner = _removenonnumeric(idPart);
			if (idPart.contains("collection")) {
				owner = "owningColl:" + owner;
			}
			if (idPart.contains("community")) {
				owner = "owningComm:" + owner;
			}
			// The start value 0 is appended directly after the trailing "&start=".
			String filters = _timespan + "&fq=" + owner;
			String firstQuery = query + "0" + filters;
			Common.Log("286:" + firstQuery);
			_queryque countQuery = new _queryque();
			countQuery.Initialize();
			countQuery.q = firstQuery;
			countQuery.purpose = "CountSearches";
			_querylist.Add(countQuery);
			_readquerylist();
		} else {
			new Msgboxes()
					.Show("Pick a collection or community.  The result will be a file of the number of accesses per month for each item.",
					"Pick a collection or community");
		}
		return "";
	}

	/**
	 * Handles the count response: reads numFound, sizes _grid to dates+8 columns by count+4 rows
	 * filled with "", writes one header per date range starting at column 6, and queues one page
	 * query per 10 items.
	 */
	public static String _countitemsthengettitlesandids(httpjob job) throws Exception {
		int pageSize = 10;
		String itemCount = _returnparsestr(job._getstring(), 0, "<result name=\"response\" numFound=\"", "\" start=\"");
		_grid = new String[_dateslist.getSize() + 8][];
		int columnCount = _grid.length;
		// Rows 0 to count+3 leave room for the header at row 1 and items at rows 2 to count+1.
		int rowCount = (int) (Double.parseDouble(itemCount) + 4.0);
		for (int column = 0; column < columnCount; column++) {
			_grid[column] = new String[rowCount];
			Arrays.fill(_grid[column], "");
		}
		// header row: one column per date range
		int lastRange = _dateslist.getSize() - 2;
		// Ranges pair neighbouring dates, so 13 dates give 12 headers in columns 6 to 17.
		for (int range = 0; range <= lastRange; range++) {
			_grid[range + 6][1] = BA.ObjectToString(_dateslist.Get(range)) + " to "
					+ BA.ObjectToString(_dateslist.Get(range + 1));
			Common.Log("262:" + BA.NumberToString(range + 6) + ":" + _grid[range + 6][1]);
		}
		Common.Log("265:" + itemCount);
		_txastatus.setText(itemCount);
		if (Double.parseDouble(itemCount) > 0.0) {
			_queryque countQuery = (_queryque) job._tag;
			// Start values run 0, 10, 20... up to and including the count; 25 items give starts 0,
			// 10 and 20, while 30 items also add a start of 30.
			int lastStart = (int) Double.parseDouble(itemCount);
			// queue one page query per pageSize items
			for (int start = 0; start <= lastStart; start += pageSize) {
				_queryque pageQuery = new _queryque();
				pageQuery.Initialize();
				pageQuery.purpose = "GetTitlesAndIDs";
				pageQuery.q = countQuery.qStart + BA.NumberToString(start) + countQuery.qRows
						+ BA.NumberToString(pageSize);
				_querylist.Add(pageQuery);
				Common.Log("273:" + pageQuery.q);
			}
		}
		// Sends the first page query; with a count of zero nothing was queued and only the status
		// text changes.
		_readquerylist();
		return "";
	}

	public static String _datepicker1_valuechanged(long newTicks) throws Exception {
		Common.Log("42:" + BA.NumberToString(newTicks));
		return "";
	}

	/**
	 * Zero-pads each part by prefixing "0" and keeping the right-hand digits: year 2017 gives
	 * "02017" then "2017", month 7 gives "07", so the result reads "2017-07-01".
	 */
	public static String _datestring(long ticks) throws Exception {
		String year = "0" + BA.NumberToString(DateTime.GetYear(ticks));
		year = year.substring(year.length() - 4);
		String month = "0" + BA.NumberToString(DateTime.GetMonth(ticks));
		month = month.substring(month.length() - 2);
		String day = "0" + BA.NumberToString(DateTime.GetDayOfMonth(ticks));
		day = day.substring(day.length() - 2);
		return year + "-" + month + "-" + day;
	}

	public static String _dohtmlquery(_queryque query) throws Exception {
		httpjob job = new httpjob();
		// The purpose doubles as the job name, which is what _jobdone switches on; the query
		// itself rides in the tag so handlers can read its grid target and URL pieces.
		job._initialize(ba, query.purpose, getObject());
		job._tag = query;
		// Sent as a POST with an empty body; the result arrives later through _jobdone.
		job._poststring(query.q, "");
		return "";
	}

	/**
	 * Sends two independent jobs, collections then communities; their responses can arrive in
	 * either order and each handler merges into the dropdown's current items.
	 */
	public static String _fillcollectioncommunitydropdown() throws Exception {
		_cmbcomcol.getItems().Clear();
		httpjob collectionsJob = new httpjob();
		collectionsJob._initialize(ba, "parseCollections", getObject());
		collectionsJob._tag = "parseCollections";
		collectionsJob._poststring("http://localhost:1234/solr/search/select?indent=on&version=2.2&q=search.resourcetype:3&start=0&rows=1000",
				"");
		httpjob communitiesJob = new httpjob();
		communitiesJob._initialize(ba, "parseCommunities", getObject());
		communitiesJob._tag = "parseCommunities";
		communitiesJob._poststring("http://localhost:1234/solr/search/select?indent=on&version=2.2&q=search.resourcetype:4&start=0&rows=1000",
				"");
		return "";
	}

	/**
	 * Reads monthly facet counts for one item from a statistics response and stores them in _grid
	 * row GridRow, starting at gridColumn and moving one column per count.
	 */
	public static String _getsearchstat(httpjob job) throws Exception {
		String response = job._getstring();
		_queryque query = (_queryque) job._tag;
		// Results start at gridColumn, and each count found moves one column right.
		int column = query.gridColumn;
		int row = query.GridRow;
		Common.Log(response);
		// read each monthly facet count into consecutive grid columns
		int valueStart = response.indexOf("Z\">", response.indexOf("00:00Z", response.indexOf("result name="))) + 3;
		int valueEnd = response.indexOf("</int", valueStart);
		// When no further marker exists indexOf returns -1, so the start becomes 2 and the loop
		// stops.
		for (; valueStart > 4 && valueEnd > 5; valueStart = response.indexOf("Z\">", valueEnd) + 3, valueEnd = response.indexOf("</int", valueStart)) {
			String count = response.substring(valueStart, valueEnd);
			Common.Log(count);
			_grid[column][row] = count;
			column++;
		}
		Common.Log("");
		_readquerylist();
		return "";
	}

	/**
	 * Stores only numFound of a response in the single cell named by the query's grid position.
	 */
	public static String _getsearchstat_old(httpjob job) throws Exception {
		_queryque query = (_queryque) job._tag;
		Common.Log("512:" + _returnparsestr(job._getstring(), 0, "numFound=\"", "\" start=") + " grid col-row: "
				+ BA.NumberToString(query.gridColumn) + "-" + BA.NumberToString(query.GridRow));
		_grid[query.gridColumn][query.GridRow] = _returnparsestr(job._getstring(), 0, "numFound=\"",
				"\" start=");
		Common.Log("");
		_readquerylist();
		return "";
	}

	/**
	 * Parses one page of item documents into _metadata records. When the response to the last
	 * queued page arrives, the queue is empty, so it then fills grid columns 1 to 5 and queues one
	 * statistics query per item.
	 */
	public static String _gettitlesandids(httpjob job) throws Exception {
		int docEnd;
		// indexOf returns -1 when no further document exists, which ends the loop.
		for (int docStart = job._getstring().indexOf("<doc>", 0); docStart > 0; docStart = job._getstring()
				.indexOf("<doc>", docEnd)) {
			docEnd = job._getstring().indexOf("</doc>", docStart);
			_metadata item = new _metadata();
			item.Initialize();
			int idStart = job._getstring().indexOf("<int name=\"search.resourceid\">", docStart);
			int idEnd = job._getstring().indexOf("</int>", idStart);
			// 30 is the length of the search.resourceid opening tag, so the substring is just the
			// number.
			int id = (int) Double.parseDouble(job._getstring().substring(idStart + 30, idEnd));
			item.id = id;
			int titleStart = job._getstring().indexOf("<arr name=\"dc.title\"><str>", docStart);
			int titleEnd = job._getstring().indexOf("</str>", titleStart);
			// 26 is the length of the dc.title arr tag plus its first <str>, so only the first
			// title value is taken.
			item.Title = job._getstring().substring(titleStart + 26, titleEnd);
			int handleStart = job._getstring().indexOf("<str name=\"handle\">", docStart);
			int handleEnd = job._getstring().indexOf("</str>", handleStart);
			// 19 is the length of the handle opening tag; the handle is appended to _handleprefix
			// to form the item URL.
			item.URL = _handleprefix + job._getstring().substring(handleStart + 19, handleEnd);
			int authorsStart = job._getstring().indexOf("<arr name=\"author\">", docStart);
			int authorsEnd = job._getstring().indexOf("</arr>", authorsStart);
			// Bounded by this document's end, as an item may have no author field.
			item.Authors = _returnparsestrlist(job._getstring(), authorsStart, Math.min(authorsEnd, docEnd), "<str>", "</str");
			// collect accession dates from all known fields and keep the latest
			List accessionDates = new List();
			accessionDates.Initialize();
			int localizedStart = job._getstring().indexOf("<arr name=\"dc.date.accessioned.en_US\">", docStart);
			int localizedEnd = job._getstring().indexOf("</arr>", localizedStart);
			// Bounded by this document's end, as not every item has the localized field.
			accessionDates.AddAll(_returnparsestrlist(job._getstring(), localizedStart, Math.min(localizedEnd, docEnd), "<str>", "</str"));
			int plainStart = job._getstring().indexOf("<arr name=\"dc.date.accessioned\">", docStart);
			int plainEnd = job._getstring().indexOf("</arr>", plainStart);
			accessionDates.AddAll(_returnparsestrlist(job._getstring(), plainStart, plainEnd, "<str>", "</str"));
			int dateStart = job._getstring().indexOf("<date name=\"dc.date.accessioned_dt\">", docStart);
			int dateEnd = job._getstring().indexOf("</date>", dateStart);
			// 36 is the length of the dc.date.accessioned_dt opening tag.
			accessionDates.Add(job._getstring().substring(dateStart + 36, dateEnd));
			// Descending sort puts the greatest string first; with ISO-style dates string order
			// follows time order.
			accessionDates.Sort(false);
			Common.Log("329: " + BA.ObjectToString(accessionDates));
			if (accessionDates.getSize() > 0) {
				item.AccessionDate = BA.ObjectToString(accessionDates.Get(0));
			}
			Common.Log("335:" + item.AccessionDate);
			// Map keyed by id, so an id seen twice keeps only its last record.
			_itemmetadata.Put(id, item);
			Common.Log("318:" + BA.NumberToString(_itemmetadata.getSize()));
			// Title and id joined by a colon; the id is later read after the last colon, so colons
			// inside titles do not matter.
			String titleAndId = item.Title + ":" + BA.NumberToString(item.id);
			_titlesandidslist.Add(titleAndId);
		}
		// all pages read: fill the item columns and queue the statistics queries
		if (_querylist.getSize() == 0) {
			// Ascending sort orders the output rows alphabetically by title.
			_titlesandidslist.Sort(true);
			_grid[1][1] = "Title";
			_grid[2][1] = "Author(s)";
			_grid[3][1] = "ID#";
			_grid[4][1] = "URL";
			_grid[5][1] = "Accession date";
			int lastItem = _titlesandidslist.getSize() - 1;
			for (int itemIndex = 0; itemIndex <= lastItem; itemIndex++) {
				String titleAndId = BA.ObjectToString(_titlesandidslist.Get(itemIndex));
				int id = (int) Double.parseDouble(titleAndId.substring(titleAndId.lastIndexOf(":") + 1));
				_metadata item = (_metadata) _itemmetadata.Get(id);
				Common.Log("340: grid.length: " + BA.NumberToString(_grid.length));
				// Item n of the sorted list goes to row n+2, below the header row.
				_grid[1][itemIndex + 2] = item.Title;
				int lastAuthor = item.Authors.getSize() - 1;
				// Authors are joined with "|": ["A", "B"] becomes "A|B"; an item with no authors
				// keeps an empty cell.
				for (int authorIndex = 0; authorIndex <= lastAuthor; authorIndex++) {
					_grid[2][itemIndex + 2] = _grid[2][itemIndex + 2] + BA.ObjectToString(item.Authors.Get(authorIndex));
					if (authorIndex < lastAuthor) {
						_grid[2][itemIndex + 2] = _grid[2][itemIndex + 2] + "|";
					}
				}
				_grid[3][itemIndex + 2] = BA.NumberToString(item.id);
				_grid[4][itemIndex + 2] = item.URL;
				_grid[5][itemIndex + 2] = item.AccessionDate;
			}
			int lastRow = _titlesandidslist.getSize() - 1;
			for (int rowIndex = 0; rowIndex <= lastRow; rowIndex++) {
				String titleAndId = BA.ObjectToString(_titlesandidslist.Get(rowIndex));
				int id = (int) Double.parseDouble(titleAndId.substring(titleAndId.lastIndexOf(":") + 1));
				_queryque statQuery = new _queryque();
				statQuery.Initialize();
				statQuery.purpose = "GetSearchStat";
				// Column 6 and row rowIndex+2 match the range headers and this item's row, so its
				// counts line up under the right months.
				statQuery.gridColumn = 6;
				statQuery.GridRow = rowIndex + 2;
				statQuery.q = _solrurl + "/select?indent=on&rows=0&facet=true&facet.date=time&";
				// Facet range runs from the first boundary date to the last at midnight; %2B
				// encodes the + in +1MONTH, giving one bucket per month.
				statQuery.q = statQuery.q + "facet.date.start=" + BA.ObjectToString(_dateslist.Get(0)) + "T00:00:00Z&";
				statQuery.q = statQuery.q + "facet.date.end="
						+ BA.ObjectToString(_dateslist.Get(_dateslist.getSize() - 1)) + "T00:00:00Z&";
				statQuery.q = statQuery.q + "facet.date.gap=%2B1MONTH&q=type:0+owningItem:" + BA.NumberToString(id)
						+ "&";
				// Excludes bot hits, documents whose bundleName is set to something other than
				// ORIGINAL, and documents whose statistics_type is set to something other than
				// view.
				statQuery.q = statQuery.q
						+ "fq=-isBot:true&fq=-(bundleName:[*+TO+*]-bundleName:ORIGINAL)&fq=-(statistics_type:[*+TO+*]+-statistics_type:view)";
				Common.Log("347:" + statQuery.q);
				_querylist.Add(statQuery);
			}
		}
		_readquerylist();
		return "";
	}

	/**
	 * Single callback for every job: on success, dispatches by job name to the matching handler,
	 * each of which continues the queue itself; on failure, replaces the status text with setup
	 * steps for a local tunnel to Solr. The job is released in both cases.
	 */
	public static String _jobdone(httpjob job) throws Exception {
		Common.Log("510: job done: " + job._jobname);
		if (job._success) {
			// Names map to case numbers in the order listed; any other name is logged with its
			// tag.
			switch (BA.switchObjectToInt(job._jobname, "CountItemsThenGetTitlesAndIDs", "GetTitlesAndIDs",
					"GetSearchStat", "parseCollections", "parseCommunities")) {
				case 0:
					_countitemsthengettitlesandids(job);
					break;
				case 1:
					_gettitlesandids(job);
					break;
				case 2:
					_getsearchstat(job);
					break;
				case 3:
					_parsecollections(job);
					break;
				case 4:
					_parsecommunities(job);
					break;
				default:
					Common.Log("526: Unknown purpose:" + BA.ObjectToString(job._tag));
					break;
			}
		} else {
			// On failure no handler runs, so _readquerylist is not called and queued queries stay
			// until Reset or another run.
			Common.Log("494: error with http job." + BA.ObjectToString(Common.LastException(ba)));
			_txastatus.setText("This program can download search statistics for a DSpace instance.\n");
			_txastatus.setText(_txastatus.getText() + "First make an SSH tunnel to your DSpace instance:" + "\n");
			_txastatus.setText(_txastatus.getText() + "Use PuTTY (www.putty.org - free program download)" + "\n");
			_txastatus.setText(_txastatus.getText() + "Set the Host Name to your DSpace instance" + "\n");
			_txastatus.setText(_txastatus.getText() + "Select SSH, port 22" + "\n");
			_txastatus.setText(_txastatus.getText()
					+ "Connection > SSH > Tunnels source port 1234, localhost:8080 then press Add" + "\n");
			_txastatus.setText(_txastatus.getText() + "Go back to the Session tab and select Save." + "\n");
			_txastatus.setText(_txastatus.getText() + "Open the session in PuTTY, the Then login with your credential" + "\n");
			_txastatus.setText(_txastatus.getText()
					+ "Any browser on the computer that is running PuTTY should respond to: " + "\n");
			_txastatus.setText(_txastatus.getText() + "http://localhost:1234/solr with the Solr dashboard.");
		}
		job._release();
		return "";
	}

	/**
	 * Identifies the clicked item through the event sender and shows either help text or an about
	 * notice in the status area; the underscore in each name marks its keyboard mnemonic.
	 */
	public static String _menubar1_action() throws Exception {
		MenuItemWrapper.ConcreteMenuItemWrapper menuItem = new MenuItemWrapper.ConcreteMenuItemWrapper();
		menuItem.setObject((MenuItem) Common.Sender(ba));
		Common.Log(BA.ObjectToString(menuItem.getTag()));
		Common.Log(menuItem.getText());
		switch (BA.switchObjectToInt(menuItem.getText(), "_Help", "_About")) {
			case 0:
				_txastatus.setText("This program can download search statistics for a DSpace instance.\n");
				_txastatus.setText(_txastatus.getText() + "First make an SSH tunnel to your DSpace instance:" + "\n");
				_txastatus.setText(_txastatus.getText() + "Use PuTTY (www.putty.org - free program download)" + "\n");
				_txastatus.setText(_txastatus.getText() + "Set the Host Name of your DSpace instance" + "\n");
				_txastatus.setText(_txastatus.getText() + "Select SSH, port 22" + "\n");
				_txastatus.setText(_txastatus.getText()
						+ "Connection > SSH > Tunnels source port 1234, localhost:8080 then press Add" + "\n");
				_txastatus.setText(_txastatus.getText() + "Go back to the Session tab and select Save." + "\n");
				_txastatus.setText(_txastatus.getText()
						+ "Open the session in PuTTY, the Then login with your credentials" + "\n");
				_txastatus.setText(_txastatus.getText()
						+ "Any browser on the computer that is running PuTTY should respond to: " + "\n");
				_txastatus.setText(_txastatus.getText() + "http://localhost:1234/solr with the Solr dashboard.");
				break;
			case 1:
				_txastatus.setText("Copyright 2017 by Jane Placeholder for Sample Archive");
				break;
			default:
				break;
		}
		return "";
	}

	public static String _menubar1_selectedchange(boolean selected) throws Exception {
		Common.Log(" ");
		return "";
	}

	/**
	 * Merges collection entries into the dropdown. Current items go into a Map first, so
	 * duplicates collapse to one key, then the list is rebuilt and sorted.
	 */
	public static String _parsecollections(httpjob job) throws Exception {
		Map entries = new Map();
		entries.Initialize();
		// keep entries already in the dropdown
		if (_cmbcomcol.getItems().getSize() > 0) {
			BA.IterableList items = _cmbcomcol.getItems();
			int itemCount = items.getSize();
			for (int index = 0; index < itemCount; index++) {
				entries.Put(BA.ObjectToString(items.Get(index)), "Collection");
			}
		}
		String response = job._getstring();
		int titleEnd;
		// The scan stops when indexOf returns -1; each next search starts after the previous title
		// so entries are read in order.
		for (int idStart = response.indexOf("<int name=\"search.resourceid\">"); idStart > 0; idStart = response.indexOf("<int name=\"search.resourceid\">",
				titleEnd)) {
			int idEnd = response.indexOf("</int>", idStart);
			int titleStart = response.indexOf("<arr name=\"dc.title\">", idEnd);
			titleEnd = response.indexOf("</str>", titleStart);
			// 30 skips the resourceid opening tag; 33 starts the title 12 characters past the end
			// of the 21-character dc.title arr tag.
			entries.Put(response.substring(titleStart + 33, titleEnd) + ": collection " + response.substring(idStart + 30, idEnd),
					"Collection");
		}
		_cmbcomcol.getItems().Clear();
		// The whole-archive entry is added each time this handler runs; a Map key that matches it
		// adds a second copy.
		_cmbcomcol.getItems().Add("Everything: entire archive");
		BA.IterableList keys = entries.Keys();
		int keyCount = keys.getSize();
		for (int index = 0; index < keyCount; index++) {
			String key = BA.ObjectToString(keys.Get(index));
			_cmbcomcol.getItems().Add(key);
		}
		_cmbcomcol.getItems().Sort(true);
		_cmbcomcol.setSelectedIndex(109);
		return "";
	}

	/**
	 * Same merge as for collections but tags entries ": community id" and adds no whole-archive
	 * entry; it keeps that entry only if it was already in the dropdown.
	 */
	public static String _parsecommunities(httpjob job) throws Exception {
		Map entries = new Map();
		entries.Initialize();
		// keep entries already in the dropdown
		if (_cmbcomcol.getItems().getSize() > 0) {
			BA.IterableList items = _cmbcomcol.getItems();
			int itemCount = items.getSize();
			for (int index = 0; index < itemCount; index++) {
				entries.Put(BA.ObjectToString(items.Get(index)), "Community");
			}
		}
		String response = job._getstring();
		int titleEnd;
		for (int idStart = response.indexOf("<int name=\"search.resourceid\">"); idStart > 0; idStart = response.indexOf("<int name=\"search.resourceid\">",
				titleEnd)) {
			int idEnd = response.indexOf("</int>", idStart);
			int titleStart = response.indexOf("<arr name=\"dc.title\">", idEnd);
			titleEnd = response.indexOf("</str>", titleStart);
			entries.Put(response.substring(titleStart + 33, titleEnd) + ": community " + response.substring(idStart + 30, idEnd),
					"Community");
		}
		_cmbcomcol.getItems().Clear();
		BA.IterableList keys = entries.Keys();
		int keyCount = keys.getSize();
		for (int index = 0; index < keyCount; index++) {
			String key = BA.ObjectToString(keys.Get(index));
			_cmbcomcol.getItems().Add(key);
		}
		_cmbcomcol.getItems().Sort(true);
		return "";
	}

	/**
	 * The flag makes setup run once; helper-service globals are set up before this class's own,
	 * and any checked exception is rethrown unchecked.
	 */
	public static void initializeProcessGlobals() {
		if (!processGlobalsRun) {
			processGlobalsRun = true;
			try {
				httputils2service._process_globals();
				_process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Creates every global and its default value; lists and the map are created here but
	 * initialized later in _readsystemvariables.
	 */
	public static String _process_globals() throws Exception {
		_fx = new JFX();
		_mainform = new Form();
		_btnrun = new ButtonWrapper();
		_datepicker1 = new DatePickerWrapper();
		_stats1a = new List();
		_timespan = "&fq=time:[2016-06-20T12:00:01Z%20TO%202016-07-22T12:00:01Z]";
		_querylist = new List();
		_btnreset = new ButtonWrapper();
		_datepicker2 = new DatePickerWrapper();
		_txastatus = new TextInputControlWrapper.TextAreaWrapper();
		_btnmaketsv = new ButtonWrapper();
		_cmbcomcol = new ComboBoxWrapper();
		_handleprefix = "http://hdl.handle.net/";
		_solrurl = "";
		_listview1 = new ListViewWrapper();
		_scrollpane1 = new ScrollPaneWrapper();
		_titlesandidslist = new List();
		_dateslist = new List();
		_itemmetadata = new Map();
		// Placeholder 10 by 20 grid of empty strings; the count handler replaces it with one sized
		// to the dates and items.
		_grid = new String[10][];
		int columnCount = _grid.length;
		int rowCount = 20;
		for (int column = 0; column < columnCount; column++) {
			_grid[column] = new String[rowCount];
			Arrays.fill(_grid[column], "");
		}
		_progressindicator1 = new ProgressIndicatorWrapper();
		_menubar1 = new MenuItemWrapper.MenuBarWrapper();
		_textareaclickcatch = new TextInputControlWrapper.TextAreaWrapper();
		return "";
	}

	/**
	 * Sends the oldest queued query and removes it; the send is asynchronous, so the queue shrinks
	 * before the response arrives, and the status shows how many remain.
	 */
	public static String _readquerylist() throws Exception {
		// send the next queued query, if any
		if (_querylist.getSize() > 0) {
			_queryque query = (_queryque) _querylist.Get(0);
			Common.Log("430-0:" + query.q);
			_dohtmlquery(query);
			_querylist.RemoveAt(0);
		}
		_txastatus.setText("doing query # " + BA.NumberToString(_querylist.getSize()));
		return "";
	}

	/**
	 * Sets the handle prefix and statistics URL and initializes the collections, which must happen
	 * before any handler adds to them.
	 */
	public static String _readsystemvariables() throws Exception {
		_handleprefix = "http://hdl.handle.net/";
		_solrurl = "http://localhost:1234/solr/statistics";
		_stats1a.Initialize();
		_querylist.Initialize();
		_titlesandidslist.Initialize();
		_dateslist.Initialize();
		_itemmetadata.Initialize();
		return "";
	}

	/**
	 * Keeps only digits and minus signs from the trimmed text: ": collection 42" gives "42".
	 */
	public static String _removenonnumeric(String text) throws Exception {
		String trimmed = text.trim();
		String digits = "";
		int lastIndex = trimmed.length() - 1;
		for (int index = 0; index <= lastIndex; index++) {
			switch (BA.switchObjectToInt(trimmed.charAt(index), BA.ObjectToChar("0"), BA.ObjectToChar("1"),
					BA.ObjectToChar("2"), BA.ObjectToChar("3"), BA.ObjectToChar("4"), BA.ObjectToChar("5"),
					BA.ObjectToChar("6"), BA.ObjectToChar("7"), BA.ObjectToChar("8"), BA.ObjectToChar("9"),
					BA.ObjectToChar("-"))) {
				case 0:
					digits = digits + "0";
					break;
				case 1:
					digits = digits + "1";
					break;
				case 2:
					digits = digits + "2";
					break;
				case 3:
					digits = digits + "3";
					break;
				case 4:
					digits = digits + "4";
					break;
				case 5:
					digits = digits + "5";
					break;
				case 6:
					digits = digits + "6";
					break;
				case 7:
					digits = digits + "7";
					break;
				case 8:
					digits = digits + "8";
					break;
				case 9:
					digits = digits + "9";
					break;
				case 10:
					digits = digits + "-";
					break;
				default:
					break;
			}
		}
		// no number found
		if (digits.length() == 0 || digits.equals("-")) {
			// Text with no digits, such as "Everything: entire archive", becomes "0" so callers
			// can still parse a number.
			digits = "0";
		}
		Common.Log("211:" + BA.NumberToString(digits.length()) + ":" + digits + ":");
		return digits;
	}

	/**
	 * Returns the text between startTag and the next endTag: a response holding numFound="25"
	 * start= gives "25". The search for endTag begins after the value start.
	 */
	public static String _returnparsestr(String text, int fromIndex, String startTag, String endTag) throws Exception {
		int valueStart = text.indexOf(startTag, fromIndex) + startTag.length();
		return text.substring(valueStart, text.indexOf(endTag, valueStart));
	}

	/**
	 * Collects every value between startTag and endTag from fromIndex onward whose start lies
	 * before limit.
	 */
	public static List _returnparsestrlist(String text, int fromIndex, int limit, String startTag, String endTag) throws Exception {
		List values = new List();
		values.Initialize();
		// Callers pass the position of a field block; when the field is absent indexOf gave -1, so
		// the result is an empty list.
		if (fromIndex > 0) {
			int valueEnd;
			// A missing start tag makes indexOf return -1, so the start falls below startTag's
			// length and the loop ends.
			for (int valueStart = text.indexOf(startTag, fromIndex) + startTag.length(); valueStart >= startTag.length() && valueStart < limit; valueStart = text.indexOf(startTag, valueEnd)
					+ startTag.length()) {
				valueEnd = text.indexOf(endTag, valueStart);
				values.Add(text.substring(valueStart, valueEnd));
			}
		}
		return values;
	}

	/**
	 * Takes each <str> value inside the block from startTag to endTag and turns &amp; into &.
	 */
	public static List _returnparsestrlist_old(String text, int fromIndex, String startTag, String endTag) throws Exception {
		// Values are taken only between the end of startTag and the next endTag.
		int blockStart = text.indexOf(startTag, fromIndex) + startTag.length();
		int blockEnd = text.indexOf(endTag, blockStart);
		int valueStart = text.indexOf("<str>", blockStart) + "<str>".length();
		List values = new List();
		values.Initialize();
		int valueEnd;
		// Stops once the next <str> lies past the block end, or when none is left and indexOf gave
		// -1.
		for (; valueStart < blockEnd && valueStart > "<str>".length(); valueStart = text.indexOf("<str>", valueEnd) + "<str>".length()) {
			valueEnd = text.indexOf("</str>", valueStart);
			// Values are kept only when startTag was found beyond fromIndex.
			if (blockStart > fromIndex + startTag.length()) {
				values.Add(text.substring(valueStart, valueEnd).replace("&amp;", "&"));
			}
		}
		return values;
	}

}
