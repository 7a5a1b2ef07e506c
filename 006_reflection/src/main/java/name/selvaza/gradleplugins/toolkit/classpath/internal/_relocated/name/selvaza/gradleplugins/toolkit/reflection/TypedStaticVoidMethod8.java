package name.selvaza.gradleplugins.toolkit.classpath.internal._relocated.name.selvaza.gradleplugins.toolkit.reflection;

import static name.selvaza.gradleplugins.toolkit.classpath.internal._relocated.name.selvaza.gradleplugins.toolkit.reflection.ReflectionUtils.isNotStatic;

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
 * Represents a typed <b>void static</b> {@link Method} with 8 parameters.
 *
 * @param <P1> <code>1<sup>st</sup></code> parameter type
 * @param <P2> <code>2<sup>nd</sup></code> parameter type
 * @param <P3> <code>3<sup>rd</sup></code> parameter type
 * @param <P4> <code>4<sup>th</sup></code> parameter type
 * @param <P5> <code>5<sup>th</sup></code> parameter type
 * @param <P6> <code>6<sup>th</sup></code> parameter type
 * @param <P7> <code>7<sup>th</sup></code> parameter type
 * @param <P8> <code>8<sup>th</sup></code> parameter type
 */
@ApiStatus.Internal
@Generated
@RelocatedClass
@SuppressFBWarnings
public final class TypedStaticVoidMethod8<P1, P2, P3, P4, P5, P6, P7, P8> extends AbstractTypedMethod {

    TypedStaticVoidMethod8(Method method) {
        super(method);
        Objects.requireNonNull(method, "method must not be null");
        if (isNotStatic(method)) {
            throw new IllegalArgumentException("Not a static method: " + method);
        }
    }

    /**
     * Invoke the method.
     *
     * @param p1 <code>1<sup>st</sup></code> parameter
     * @param p2 <code>2<sup>nd</sup></code> parameter
     * @param p3 <code>3<sup>rd</sup></code> parameter
     * @param p4 <code>4<sup>th</sup></code> parameter
     * @param p5 <code>5<sup>th</sup></code> parameter
     * @param p6 <code>6<sup>th</sup></code> parameter
     * @param p7 <code>7<sup>th</sup></code> parameter
     * @param p8 <code>8<sup>th</sup></code> parameter
     */
    @SneakyThrows
    public void invoke(
        @Nonnull(when = When.UNKNOWN) P1 p1,
        @Nonnull(when = When.UNKNOWN) P2 p2,
        @Nonnull(when = When.UNKNOWN) P3 p3,
        @Nonnull(when = When.UNKNOWN) P4 p4,
        @Nonnull(when = When.UNKNOWN) P5 p5,
        @Nonnull(when = When.UNKNOWN) P6 p6,
        @Nonnull(when = When.UNKNOWN) P7 p7,
        @Nonnull(when = When.UNKNOWN) P8 p8
    ) {
        try {
            method.invoke(null, p1, p2, p3, p4, p5, p6, p7, p8);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

}
