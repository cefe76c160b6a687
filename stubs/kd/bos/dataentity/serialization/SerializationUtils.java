// Stand-in for the host platform: JSON reading, done by Jackson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads JSON text into Java values.
 */
public class SerializationUtils {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private SerializationUtils() {
	}

	public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Not a JSON list: " + json, e);
		}
	}
}
