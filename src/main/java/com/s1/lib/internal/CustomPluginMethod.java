/*
 * Registry that maps method names to the public methods of Plugin objects, so other code can call
 * plugin methods by name through reflection. registerMethods must run before hasRegister or invoke
 * can find anything. Entries are keyed by name alone, so overloads, or same-named methods from a
 * later plugin, replace earlier ones. hasRegister checks a signature by parameter class names, and
 * invoke calls the stored method on the stored instance.
 */
package com.s1.lib.internal;

import android.util.Log;

import com.s1.lib.plugin.Plugin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom plugin methods class
 */
public class CustomPluginMethod {
    private String tag = "CustomMadeMethod";
    
    /**
     * Empty array used only as the lock for creating the single instance.
     */
    private static byte[] instanceLock = {};
    private static CustomPluginMethod sInstance = null;
    private Map<String, MethodBean> mCustom = new HashMap<String, MethodBean>();
    public static CustomPluginMethod getInstance(){
        if(sInstance == null){
            synchronized (instanceLock) {
                if(sInstance == null){
                    sInstance = new CustomPluginMethod();
                }
            }
        }
        return sInstance;
    }
    
    public class MethodBean{
        public Object instance;
        public Method method;
        
    }
    
    /**
     * Example: with foo(String, int) registered, hasRegister("foo", String.class, int.class) is
     * true, hasRegister("foo", String.class) is false because the lengths differ, and a
     * zero-argument method matches only when no classes are passed.
     */
    public boolean hasRegister(String key, Class<?> ... params_class){
        boolean res = false;
        if(mCustom.containsKey(key)){
            MethodBean mb = mCustom.get(key);
            Method m = mb.method;
            Class[] clazzs = m.getParameterTypes();
            if(clazzs.length == params_class.length){
                if(clazzs.length == 0){
                    return true;
                }
                for(int i=0; i<clazzs.length; i++){
                    // res becomes true only when the last index is reached without a mismatch;
                    // names must match exactly, so a subclass or boxed type does not count.
                    if(clazzs[i].getName().equals(params_class[i].getName())){
                        if(i == clazzs.length-1){
                            res = true;
                        }
                    }else{
                        break;
                    }
                }
            }
        }
        
        return res;
    }
    
    public  void registerMethods(Plugin object){
        Class c = object.getClass();
        try{
            Class<?> clazz = c;
            // getDeclaredMethods excludes inherited methods, so only methods written in the
            // plugin's own class are registered.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method m : methods) {
                // only methods whose sole modifier is public
                if(Modifier.PUBLIC == m.getModifiers()){
                    MethodBean mb = new MethodBean();
                    mb.instance = object;
                    mb.method = m;
                    // A later method with the same name overwrites the earlier entry.
                    mCustom.put(m.getName(), mb);
                }
            }
        }catch(Exception ex){
        }
    }
    
    public Object invoke(String methodName, Object ... params){
        Object res = null;
        if(mCustom.containsKey(methodName)){
            MethodBean mb = mCustom.get(methodName);
            try {
                Log.i(tag, "invoke " + methodName + "  paramsLength:" + params.length);
                // Any exception, including wrong arguments or one thrown by the plugin method, is
                // printed and null is returned; null also comes back for unknown names and void
                // methods.
                res = mb.method.invoke(mb.instance, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
