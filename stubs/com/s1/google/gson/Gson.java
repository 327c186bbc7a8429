// Stand-in for the com.s1 SDK's relocated copy of Gson (com.s1.google.gson.Gson): hands every call
// on to the served com.google.code.gson:gson.
package com.s1.google.gson;

import java.lang.reflect.Type;

public final class Gson {

	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}
