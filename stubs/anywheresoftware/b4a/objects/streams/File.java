// Stand-in for the B4J runtime (stubs/): the file calls that main makes.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.ObjectWrapper;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class File {
	/** The folder that the program was started from. */
	public static String getDirApp() {
		return System.getProperty("user.dir");
	}

	public static ObjectWrapper<OutputStream> OpenOutput(String dir, String name, boolean append) throws IOException {
		ObjectWrapper<OutputStream> stream = new ObjectWrapper<>();
		stream.setObject(new FileOutputStream(new java.io.File(dir, name), append));
		return stream;
	}

	/** Writes text as UTF-8. */
	public static class TextWriterWrapper {
		private BufferedWriter writer;

		public void Initialize(OutputStream stream) {
			writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
		}

		public void Write(String text) throws IOException {
			writer.write(text);
		}

		public void Close() throws IOException {
			writer.close();
		}
	}
}
