package b4j.example;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the program as a user does, once per test class (each class runs in a JVM of its own),
 * and runs test code on the JavaFX thread.
 */
class Fx {
	static void launch() throws InterruptedException {
		Thread program = new Thread(() -> main.main(new String[0]));
		program.setDaemon(true);
		program.start();
		for (int tries = 0; main._txastatus == null || main._txastatus.getObject() == null; tries++) {
			if (tries > 600) {
				fail("the program did not start");
			}
			Thread.sleep(50);
		}
	}

	static <T> T call(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<>(work);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	/** Waits until condition, read on the JavaFX thread, holds; an exception counts as false. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30_000;
		while (!call(() -> {
			try {
				return condition.call();
			} catch (Exception notYet) {
				return false;
			}
		})) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
