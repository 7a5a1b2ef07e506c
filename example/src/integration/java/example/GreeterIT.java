/*
 * Integration test that takes the first Greeting provider ServiceLoader finds and expects "Hello,
 * you" for "you".
 */
package example;

import static org.junit.Assert.assertEquals;

import example.greetings.Greeting;
import java.util.ServiceLoader;
import org.junit.Test;

public class GreeterIT {
    @Test
    public void greetsThroughTheService() {
        Greeting greeting = ServiceLoader.load(Greeting.class).iterator().next();
        assertEquals("Hello, you", greeting.greet("you"));
    }
}
