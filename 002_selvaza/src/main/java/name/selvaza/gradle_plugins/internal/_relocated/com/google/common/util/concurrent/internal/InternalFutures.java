package name.selvaza.gradle_plugins.internal._relocated.com.google.common.util.concurrent.internal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import name.selvaza.gradle_plugins.dsl.internal.Generated;
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass;

import org.jetbrains.annotations.ApiStatus;

@RelocatedClass
@SuppressFBWarnings
@ApiStatus.Internal
@Generated
public final class InternalFutures {

    public static Throwable tryInternalFastPathGetFailure(InternalFutureFailureAccess future) {
        return future.tryInternalFastPathGetFailure();
    }

    private InternalFutures() {
    }

}
