package name.selvaza.gradleplugins.toolkit.classpath.internal._relocated.name.selvaza.gradleplugins.toolkit.reflection;

import static name.selvaza.gradleplugins.toolkit.classpath.internal._relocated.name.selvaza.gradleplugins.toolkit.reflection.ReflectionUtils.isStatic;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.meta.When;

import lombok.SneakyThrows;

import name.selvaza.gradle_plugins.dsl.internal.Generated;
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass;

import org.jetbrains.annotations.ApiStatus;

/**
 * Represents a typed <b>void non-static</b> {@link Method} with 1 parameter.
 *
 * @param <T>  target type
 * @param <P1> <code>1<sup>st</sup></code> parameter type
 */
@ApiStatus.Internal
@Generated
@RelocatedClass
@SuppressFBWarnings
public final class TypedVoidMethod1<T, P1> extends AbstractTypedMethod {

    TypedVoidMethod1(Method method) {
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
     * @param p1     <code>1<sup>st</sup></code> parameter
     */
    @SneakyThrows
    public void invoke(T target, @Nonnull(when = When.UNKNOWN) P1 p1) {
        Objects.requireNonNull(target, "target must not be null");
        try {
            method.invoke(target, p1);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

}
