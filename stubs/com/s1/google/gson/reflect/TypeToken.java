// Stand-in for the com.s1 SDK's relocated Gson TypeToken (com.s1.google.gson.reflect.TypeToken):
// an anonymous subclass, new TypeToken<List<X>>(){}, reads its own type argument.
package com.s1.google.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

	private final Type type;

	protected TypeToken() {
		Type superclass = getClass().getGenericSuperclass();
		if (!(superclass instanceof ParameterizedType)) {
			throw new IllegalStateException("TypeToken needs a type argument");
		}
		type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
	}

	public final Type getType() {
		return type;
	}
}
