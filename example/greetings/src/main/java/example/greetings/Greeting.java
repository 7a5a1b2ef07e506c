/*
 * Contract for turning a name into a greeting text.
 */
package example.greetings;

public interface Greeting {
    String greet(String name);
}
