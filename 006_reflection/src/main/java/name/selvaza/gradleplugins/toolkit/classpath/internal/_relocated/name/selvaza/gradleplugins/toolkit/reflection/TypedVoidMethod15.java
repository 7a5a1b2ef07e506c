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
 * Represents a typed <b>void non-static</b> {@link Method} with 15 parameters.
 *
 * @param <T>   target type
 * @param <P1>  <code>1<sup>st</sup></code> parameter type
 * @param <P2>  <code>2<sup>nd</sup></code> parameter type
 * @param <P3>  <code>3<sup>rd</sup></code> parameter type
 * @param <P4>  <code>4<sup>th</sup></code> parameter type
 * @param <P5>  <code>5<sup>th</sup></code> parameter type
 * @param <P6>  <code>6<sup>th</sup></code> parameter type
 * @param <P7>  <code>7<sup>th</sup></code> parameter type
 * @param <P8>  <code>8<sup>th</sup></code> parameter type
 * @param <P9>  <code>9<sup>th</sup></code> parameter type
 * @param <P10> <code>10<sup>th</sup></code> parameter type
 * @param <P11> <code>11<sup>th</sup></code> parameter type
 * @param <P12> <code>12<sup>th</sup></code> parameter type
 * @param <P13> <code>13<sup>th</sup></code> parameter type
 * @param <P14> <code>14<sup>th</sup></code> parameter type
 * @param <P15> <code>15<sup>th</sup></code> parameter type
 */
@ApiStatus.Internal
@Generated
@RelocatedClass
@SuppressFBWarnings
public final class TypedVoidMethod15<T, P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, P12, P13, P14, P15> extends
    AbstractTypedMethod {

    TypedVoidMethod15(Method method) {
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
     * @param p2     <code>2<sup>nd</sup></code> parameter
     * @param p3     <code>3<sup>rd</sup></code> parameter
     * @param p4     <code>4<sup>th</sup></code> parameter
     * @param p5     <code>5<sup>th</sup></code> parameter
     * @param p6     <code>6<sup>th</sup></code> parameter
     * @param p7     <code>7<sup>th</sup></code> parameter
     * @param p8     <code>8<sup>th</sup></code> parameter
     * @param p9     <code>9<sup>th</sup></code> parameter
     * @param p10    <code>10<sup>th</sup></code> parameter
     * @param p11    <code>11<sup>th</sup></code> parameter
     * @param p12    <code>12<sup>th</sup></code> parameter
     * @param p13    <code>13<sup>th</sup></code> parameter
     * @param p14    <code>14<sup>th</sup></code> parameter
     * @param p15    <code>15<sup>th</sup></code> parameter
     */
    @SneakyThrows
    public void invoke(
        T target,
        @Nonnull(when = When.UNKNOWN) P1 p1,
        @Nonnull(when = When.UNKNOWN) P2 p2,
        @Nonnull(when = When.UNKNOWN) P3 p3,
        @Nonnull(when = When.UNKNOWN) P4 p4,
        @Nonnull(when = When.UNKNOWN) P5 p5,
        @Nonnull(when = When.UNKNOWN) P6 p6,
        @Nonnull(when = When.UNKNOWN) P7 p7,
        @Nonnull(when = When.UNKNOWN) P8 p8,
        @Nonnull(when = When.UNKNOWN) P9 p9,
        @Nonnull(when = When.UNKNOWN) P10 p10,
        @Nonnull(when = When.UNKNOWN) P11 p11,
        @Nonnull(when = When.UNKNOWN) P12 p12,
        @Nonnull(when = When.UNKNOWN) P13 p13,
        @Nonnull(when = When.UNKNOWN) P14 p14,
        @Nonnull(when = When.UNKNOWN) P15 p15
    ) {
        Objects.requireNonNull(target, "target must not be null");
        try {
            method.invoke(target, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

}
