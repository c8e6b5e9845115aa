/*
 * Converts between JSON text and Map<String, Object> with the Jackson 1.x ObjectMapper. Jackson's
 * checked exceptions are wrapped in this package's JsonParseException, with the cause kept. The
 * main method turns a small header-like map into JSON and parses it back.
 */
package com.pellera.jose.common.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonUtil {

	public static void main(String[] args) throws JsonParseException {

		Map<String, Object> mapObj = new HashMap<String, Object>();
		mapObj.put("alg", "RSA1_5");
		mapObj.put("enc", "A128CBC-HS256");
		mapObj.put("kid", "xyz12349$%^&&!");
		
		String jsonStr = toJSONString(mapObj);
		
		System.out.println("JSONSTR="+jsonStr);
		
		Map<String, Object> jsonMap = toMap(jsonStr);
		
		System.out.println("JSONMAP="+jsonMap);
	}
	
	/**
	 * Each call builds its own ObjectMapper, so calls share no state. The two specific catches
	 * must come before IOException because both extend it in Jackson 1.x, and a later catch would
	 * be unreachable.
	 */
	public static String toJSONString(Map<?,?> mapObj) throws JsonParseException {
		
		ObjectMapper objectMapper = new ObjectMapper();
		
		String jsonStr;
		try {
			jsonStr = objectMapper.writeValueAsString(mapObj);
			return jsonStr;

		} catch (JsonGenerationException e) {
			throw new JsonParseException("Failed to convert a map object into json string.", e);
		} catch (JsonMappingException e) {
			throw new JsonParseException("Failed to convert a map object into json string.", e);
		} catch (IOException e) {
			throw new JsonParseException("Failed to convert a map object into json string.", e);
		} 
		
	}
	
	public static Map<String, Object> toMap(String jsonStr) throws JsonParseException {
		
		ObjectMapper objectMapper = new ObjectMapper();
		// This empty map is replaced by the result of readValue and is never returned on failure.
		Map<String, Object> mapObj = new HashMap<String, Object>();
		
		// The anonymous subclass keeps the generic type at runtime so Jackson builds a HashMap.
		// Nested JSON objects come back as Maps, which JWXHeader.getHeader checks for.
		TypeReference<HashMap<String,Object>> typeRef 
        = new TypeReference<HashMap<String,Object>>() {};
		
		try {
			mapObj = objectMapper.readValue(jsonStr, typeRef);
			return mapObj;
		} catch (org.codehaus.jackson.JsonParseException e) {
			throw new JsonParseException("Failed to convert a json string to a map object.", e);
		} catch (JsonMappingException e) {
			throw new JsonParseException("Failed to convert a json string to a map object.", e);
		} catch (IOException e) {
			throw new JsonParseException("Failed to convert a json string to a map object.", e);
		}
	}

}
