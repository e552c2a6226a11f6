// Stand-in for the B4J runtime (stubs/): the keywords that main calls.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.util.ArrayList;
import java.util.Arrays;

public class Common {
	public static double Density = 1;

	/** Screen dots per inch, relative to the 96 of a standard screen. */
	public static void setDensity(double dpi) {
		Density = dpi / 96;
	}

	public static void Log(String text) {
		System.out.println(text);
	}

	public static void LogDebug(String text) {
		System.out.println(text);
	}

	public static List ArrayToList(Object[] array) {
		List list = new List();
		list.setObject(new ArrayList<>(Arrays.asList(array)));
		return list;
	}

	public static Throwable LastException(BA ba) {
		return ba.lastException;
	}

	/** The object whose event is running. */
	public static Object Sender(BA ba) {
		return ba.sender;
	}
}
