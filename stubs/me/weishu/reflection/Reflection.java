// Stand-in for free_reflection's me.weishu.reflection.Reflection (not served by any registry
// here). unseal(context) lifts the hidden-API restriction of Android 9+ for this process by
// asking VMRuntime, through reflection on reflection, to exempt every class ("L" prefix).
package me.weishu.reflection;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class Reflection {

    /**
     * @return 0 when hidden APIs are reachable (always so below Android 9), -1 when the runtime
     * refused.
     */
    public static int unseal(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        try {
            // Class.getDeclaredMethod called through reflection runs with the framework as caller,
            // so the hidden VMRuntime methods are found.
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions",
                    new Class[]{String[].class});
            Object runtime = getRuntime.invoke(null);
            setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
            return 0;
        } catch (Throwable e) {
            return -1;
        }
    }
}
