// Stand-in for the B4J runtime (stubs/): the base of the wrappers, holding the wrapped object.
package anywheresoftware.b4a;

public class ObjectWrapper<T> {
	private T object;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}
}
