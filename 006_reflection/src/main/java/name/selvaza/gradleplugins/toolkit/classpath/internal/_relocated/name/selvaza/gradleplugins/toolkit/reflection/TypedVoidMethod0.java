package name.selvaza.gradleplugins.toolkit.classpath.internal._relocated.name.selvaza.gradleplugins.toolkit.reflection;

import static name.selvaza.gradleplugins.toolkit.classpath.internal._relocated.name.selvaza.gradleplugins.toolkit.reflection.ReflectionUtils.isStatic;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import lombok.SneakyThrows;

import name.selvaza.gradle_plugins.dsl.internal.Generated;
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass;

import org.jetbrains.annotations.ApiStatus;

/**
 * Represents a typed <b>void non-static</b> {@link Method} without parameters.
 *
 * @param <T> target type
 */
@ApiStatus.Internal
@Generated
@RelocatedClass
@SuppressFBWarnings
public final class TypedVoidMethod0<T> extends AbstractTypedMethod {

    TypedVoidMethod0(Method method) {
        super(method);
        Objects.requireNonNull(method, "method must not be null");
        if (isStatic(method)) {
            throw new IllegalArgumentException("Static method: " + method);
        }
    }

    /**
     * Invoke the method.
     *
     * @param target target object
     */
    @SneakyThrows
    public void invoke(T target) {
        Objects.requireNonNull(target, "target must not be null");
        try {
            method.invoke(target);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

}
