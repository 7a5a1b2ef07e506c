/*
 * Greeting implementation that puts "Hello, " before the given name.
 */
package example;

import example.greetings.Greeting;

public class Greeter implements Greeting {
    public String greet(String name) {
        return "Hello, " + name;
    }
}
