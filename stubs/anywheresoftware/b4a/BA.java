// Stand-in for the B4J runtime (stubs/): a module's subs, its events and the value conversions
// that generated code calls.
package anywheresoftware.b4a;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BA {
	public Class<?> module;
	public Object sender;
	public Throwable lastException;
	private final HashMap<String, Method> subs = new HashMap<>();

	public interface IterableList {
		int getSize();

		Object Get(int index);
	}

	/** Records the module's subs, the static methods named _name. */
	public void loadHtSubs(Class<?> module) {
		this.module = module;
		for (Method method : module.getDeclaredMethods()) {
			if (method.getName().startsWith("_")) {
				subs.put(method.getName(), method);
			}
		}
	}

	/** Calls the sub _event with args when the module has it, with sender as Common.Sender. */
	public Object raiseEvent(Object sender, String event, Object... args) {
		Method sub = subs.get("_" + event.toLowerCase());
		if (sub == null) {
			return null;
		}
		Object previous = this.sender;
		this.sender = sender;
		try {
			return sub.invoke(null, args);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			this.sender = previous;
		}
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... args) {
		return raiseEvent(sender, event, args);
	}

	/** "[field=value, ...]" over the public fields of a type's object. */
	public static String TypeToString(Object object, boolean nested) {
		StringBuilder text = new StringBuilder("[");
		for (Field field : object.getClass().getFields()) {
			try {
				text.append(text.length() > 1 ? ", " : "").append(field.getName()).append('=').append(field.get(object));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return text.append(']').toString();
	}

	public static void printException(Throwable e, boolean fullTrace) {
		e.printStackTrace();
	}

	public static String NumberToString(long number) {
		return Long.toString(number);
	}

	public static String ObjectToString(Object object) {
		return String.valueOf(object);
	}

	/** The index of the first value equal to test, or -1. */
	public static int switchObjectToInt(Object test, Object... values) {
		for (int index = 0; index < values.length; index++) {
			if (values[index].equals(test)) {
				return index;
			}
		}
		return -1;
	}

	public static char ObjectToChar(Object object) {
		return String.valueOf(object).charAt(0);
	}
}
