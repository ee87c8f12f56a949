/*
 * Looks up ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean) once by reflection when
 * the class loads, leaving the field null if the lookup throws, so callers must check for null
 * before invoking it.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class RemoveOnCancelPolicyHolder {
    public static final Method removeOnCancelPolicyMethod;

    static {
        Method method = null;
        try {
            Class[] parameterTypes = new Class[]{Boolean.TYPE};
            method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", parameterTypes);
        }
        catch (Throwable ignored) {
            // the method stays null when it cannot be looked up
        }
        removeOnCancelPolicyMethod = method;
    }
}
