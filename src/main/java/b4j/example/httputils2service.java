package b4j.example;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javafx.application.Platform;

/**
 * Sends the jobs' requests and completes each job on the JavaFX thread.
 */
public class httputils2service {
	public static HttpClient _hc = null;

	public static String _process_globals() throws Exception {
		_hc = HttpClient.newHttpClient();
		return "";
	}

	public static String _submitjob(httpjob job, HttpRequest request) throws Exception {
		_hc.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.whenComplete((response, error) -> Platform.runLater(() -> _completejob(job, response, error)));
		return "";
	}

	/**
	 * A refused connection or an HTTP error status fails the job, and becomes the last exception.
	 */
	public static void _completejob(httpjob job, HttpResponse<String> response, Throwable error) {
		job._success = error == null && response.statusCode() < 300;
		if (job._success) {
			job._response = response.body();
		} else {
			job.ba.lastException = error != null ? error : new IOException("HTTP " + response.statusCode() + ": " + response.body());
		}
		job.ba.raiseEvent(job, "jobdone", job);
	}
}
