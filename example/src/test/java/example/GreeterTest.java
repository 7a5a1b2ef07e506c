/*
 * Unit test checking that Greeter turns "you" into "Hello, you".
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GreeterTest {
    @Test
    void greets() {
        assertEquals("Hello, you", new Greeter().greet("you"));
    }
}
