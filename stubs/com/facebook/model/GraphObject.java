// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.model;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** A Graph API object: its JSON, read through typed getters (getFirstName reads first_name). */
public interface GraphObject {
    JSONObject getInnerJSONObject();

    <T extends GraphObject> T cast(Class<T> type);

    final class Factory {
        @SuppressWarnings("unchecked")
        public static <T extends GraphObject> T create(final JSONObject json, final Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.equals("getInnerJSONObject")) return json;
                    if (name.equals("cast")) return create(json, (Class<GraphObject>) args[0]);
                    if (name.equals("toString")) return json.toString();
                    if (name.equals("hashCode")) return json.hashCode();
                    if (name.equals("equals")) return proxy == args[0];
                    String key = name.substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
                    return json.isNull(key) ? null : json.opt(key);
                }
            });
        }
    }
}
