/*
 * Prints the runtime name of the StringUtils class with the capitalized greeting. It then loads
 * IsEqual through PackedDependenciesClassLoader and prints the matcher that its static equalTo
 * returns for "packed".
 */
package example;

import example.group.example.PackedDependenciesClassLoader;
import org.apache.commons.lang3.StringUtils;

public class Main {
    public static void main(String[] args) throws Exception {
        System.out.println(StringUtils.class.getName() + ": " + StringUtils.capitalize(new Greeter().greet("world")));
        ClassLoader packed = new PackedDependenciesClassLoader(Main.class.getClassLoader());
        System.out.println(packed.loadClass("org.hamcrest.core.IsEqual").getMethod("equalTo", Object.class).invoke(null, "packed"));
    }
}
