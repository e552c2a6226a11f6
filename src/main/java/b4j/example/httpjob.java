package b4j.example;

import anywheresoftware.b4a.BA;

import java.net.URI;
import java.net.http.HttpRequest;

/**
 * One HTTP request and its answer. httputils2service sends it, and JobDone is raised with the job
 * through ba, the BA of the module that created it, once the answer or the failure is in.
 */
public class httpjob {
	public BA ba;
	public String _jobname = "";
	public boolean _success = false;
	public Object _tag = null;
	public String _response = "";

	public String _initialize(BA _ba, String name, Object target) throws Exception {
		ba = _ba;
		_jobname = name;
		return "";
	}

	/**
	 * POSTs text to url and returns at once. Brackets, as in a Solr range, are sent
	 * percent-encoded, since java.net.URI takes none in a query.
	 */
	public String _poststring(String url, String text) throws Exception {
		URI uri = URI.create(url.replace("[", "%5B").replace("]", "%5D"));
		httputils2service._submitjob(this, HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(text)).build());
		return "";
	}

	public String _getstring() throws Exception {
		return _response;
	}

	public String _release() throws Exception {
		_response = "";
		return "";
	}
}
