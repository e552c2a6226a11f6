// Stand-in for the B4J runtime (stubs/): the JavaFX keywords object; main only creates it.
package anywheresoftware.b4j.objects;

public class JFX {
}
