// Stand-in for the host platform: its database and metadata, held in memory.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Entity types and tables, loaded from the "types" and "data" of a JSON data file. The service
 * helpers read them.
 */
public final class MemoryDatabase {
	private static final Map<String, MainEntityType> TYPES = new HashMap<>();
	private static final Map<String, DynamicObjectCollection> TABLES = new HashMap<>();

	private MemoryDatabase() {
	}

	/**
	 * Replaces all types and tables with the file's. "types" names each bill entity's entries
	 * and their subentries with display names; "data" holds each table's records.
	 */
	public static void load(JsonNode file) {
		TYPES.clear();
		TABLES.clear();
		for (Map.Entry<String, JsonNode> bill : file.path("types").properties()) {
			MainEntityType type = new MainEntityType();
			for (Map.Entry<String, JsonNode> entry : bill.getValue().properties()) {
				EntryProp entryProp = new EntryProp(entry.getValue().path("name").asText(), new DynamicObjectType());
				for (Map.Entry<String, JsonNode> sub : entry.getValue().path("subentries").properties()) {
					entryProp.getDynamicCollectionItemPropertyType().getProperties().put(sub.getKey(),
							new SubEntryProp(sub.getValue().path("name").asText(), new DynamicObjectType()));
				}
				type.getProperties().put(entry.getKey(), entryProp);
			}
			TYPES.put(bill.getKey(), type);
		}
		for (Map.Entry<String, JsonNode> table : file.path("data").properties()) {
			TABLES.put(table.getKey(), (DynamicObjectCollection) toValue(table.getValue()));
		}
	}

	/**
	 * A JSON object becomes a DynamicObject, an array a DynamicObjectCollection, a whole number
	 * a Long; other values stay text, decimals, booleans or null.
	 */
	public static Object toValue(JsonNode node) {
		if (node.isObject()) {
			Map<String, Object> values = new HashMap<>();
			node.properties().forEach(p -> values.put(p.getKey(), toValue(p.getValue())));
			return new DynamicObject(values);
		} else if (node.isArray()) {
			DynamicObjectCollection rows = new DynamicObjectCollection();
			node.forEach(element -> rows.add((DynamicObject) toValue(element)));
			return rows;
		} else if (node.isIntegralNumber()) {
			return node.longValue();
		} else if (node.isNumber()) {
			return new BigDecimal(node.asText());
		} else if (node.isBoolean()) {
			return node.booleanValue();
		}
		return node.isNull() ? null : node.asText();
	}

	static MainEntityType getType(String entity) {
		return TYPES.get(entity);
	}

	/**
	 * The records of the entity's table that meet every filter.
	 */
	static List<DynamicObject> find(String entity, QFilter[] filters) {
		return TABLES.getOrDefault(entity, new DynamicObjectCollection()).stream()
				.filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
				.collect(Collectors.toList());
	}
}
