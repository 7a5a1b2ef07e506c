/*
 * Greeting implementation that puts "Good day, " before the given name.
 */
package example.greetings;

public class FormalGreeting implements Greeting {
    public String greet(String name) {
        return "Good day, " + name;
    }
}
