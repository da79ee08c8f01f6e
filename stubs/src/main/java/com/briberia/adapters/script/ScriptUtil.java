// Replacement for the script helper: defines Rhino host classes in a scope
package com.briberia.adapters.script;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptUtil {

    /** Defines the ScriptableObject class under its getClassName() in the scope. */
    public static void registerJsClass(Scriptable scope, Class<?> clazz)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        ScriptableObject.defineClass(scope, clazz.asSubclass(Scriptable.class));
    }
}
