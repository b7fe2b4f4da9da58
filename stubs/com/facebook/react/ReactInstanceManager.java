// React Native stand-in (not served here): the host's part of the bridge. It creates the context
// with every package's modules and view managers on a later turn of the main looper, as a real host
// finishes it after the activity's onCreate, follows the activity, and calls a module's
// @ReactMethod by name with its arguments, as a JS call reaches it (private methods too).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private final List<ReactInstanceEventListener> listeners = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private boolean creating;
    private Activity resumedActivity;

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /** Creates the context and the packages' modules and view managers, once, posted to the main looper. */
    public void createReactContextInBackground() {
        // A repeat call returns quietly here, while the library's manager asserts that it is the
        // first call.
        if (reactContext != null || creating) {
            return;
        }
        creating = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setupReactContext();
            }
        });
    }

    private void setupReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.initializeWithModules(modules);
        reactContext = context;
        if (resumedActivity != null) {
            context.onHostResume(resumedActivity);
        }
        for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
            listener.onReactContextInitialized(context);
        }
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public void onHostResume(Activity activity) {
        resumedActivity = activity;
        if (reactContext != null) {
            reactContext.onHostResume(activity);
        }
    }

    /**
     * Empty here, while the library's manager moves the context to its paused state and tells its
     * lifecycle listeners.
     */
    public void onHostPause() {
    }

    /**
     * Here this only clears the current activity on the manager and the context, while the
     * library's manager also tells the context and its listeners that the host is destroyed.
     */
    public void onHostDestroy() {
        resumedActivity = null;
        if (reactContext != null) {
            reactContext.onHostResume(null);
        }
    }

    public ViewManager getViewManager(String name) {
        for (ViewManager viewManager : viewManagers) {
            if (viewManager.getName().equals(name)) {
                return viewManager;
            }
        }
        return null;
    }

    /** Calls the module's @ReactMethod of that name, as JS does. */
    public Object callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = reactContext.getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Class<?> type = module.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                        && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(module, args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }
}
