package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.UUID;

/**
 * Stand-in for the platform's type: serves the derived outputs that the store's objects hold.
 */
public final class DerivedOutputManagementProvider {

	private static final IDerivedOutputManagement MANAGEMENT = new DerivedOutputManagement();

	private DerivedOutputManagementProvider() {
	}

	public static IDerivedOutputManagement getDerivedOutputManagement() {
		return MANAGEMENT;
	}

	private static final class DerivedOutputManagement implements IDerivedOutputManagement {

		@Override
		public Map<DerivedOutputStreamKey, Boolean> getDerivedOutputStreamKeysAndStatus_bulk(Context context,
				List<INavBusObject> objects) throws CommonWebException {
			Map<DerivedOutputStreamKey, Boolean> keys = new LinkedHashMap<>();
			for (INavBusObject navObject : objects) {
				JsonObject object = objectOf(navObject.getPhysicalId());
				for (JsonObject output : derivedOutputs(object)) {
					Set<DerivedOutputAttribute> attributes = new LinkedHashSet<>();
					output.getJsonObject("attributes").forEach((name, value) -> attributes
							.add(new DerivedOutputAttribute(name, ((JsonString) value).getString())));
					keys.put(new DerivedOutputStreamKey(navObject.getPhysicalId(), output.getString("format"),
							output.getString("filename"), output.getString("id"), output.getString("checksum"),
							output.getJsonNumber("size").longValue(), attributes),
							output.getString("cestamp").equals(object.getString("cestamp")));
				}
			}
			return keys;
		}

		@Override
		public DownloadTicketData getDerivedOutputTicket(Context context, List<DerivedOutputStreamKey> keys) {
			List<String> grants = new ArrayList<>(keys.size());
			for (DerivedOutputStreamKey key : keys) {
				String correlationId = "";
				for (DerivedOutputAttribute attribute : key.getStreamAttributes()) {
					if ("corelationID".equals(attribute.getAttributeName())) {
						correlationId = attribute.getAttributeValue();
					}
				}
				grants.add(key.getId() + "=" + correlationId);
			}
			return new DownloadTicketData(Store.ticket(grants), Store.fcsUrl());
		}

		/** Each set becomes a derived output, replacing one of the same format and filename. */
		@Override
		public void addDerivedOutputs_bulk(Context context, String receipt,
				Map<INavBusObject, List<Set<DerivedOutputAttribute>>> derivedOutputs) throws CommonWebException {
			for (Map.Entry<INavBusObject, List<Set<DerivedOutputAttribute>>> entry : derivedOutputs.entrySet()) {
				for (Set<DerivedOutputAttribute> attributeSet : entry.getValue()) {
					Map<String, String> values = new HashMap<>();
					JsonObjectBuilder others = Json.createObjectBuilder();
					for (DerivedOutputAttribute attribute : attributeSet) {
						values.put(attribute.getAttributeName(), attribute.getAttributeValue());
						if (!List.of("format", "filename", "checksum", "cestamp").contains(attribute.getAttributeName())) {
							others.add(attribute.getAttributeName(), attribute.getAttributeValue());
						}
					}
					String format = values.get("format");
					String filename = values.get("filename");
					JsonObject output = Json.createObjectBuilder().add("id", UUID.getNewUUIDHEXString())
							.add("format", format).add("filename", filename).add("checksum", values.get("checksum"))
							.add("size", 0).add("cestamp", values.get("cestamp")).add("attributes", others).build();
					write(entry.getKey().getPhysicalId(),
							old -> old.getString("format").equals(format) && old.getString("filename").equals(filename),
							output);
				}
			}
		}

		@Override
		public void deleteDerivedOutputs(Context context, List<DerivedOutputStreamKey> keys) throws CommonWebException {
			for (DerivedOutputStreamKey key : keys) {
				write(key.getPhysicalId(), old -> old.getString("id").equals(key.getId()), null);
			}
		}
	}

	private static JsonObject objectOf(String physicalId) throws CommonWebException {
		JsonObject object = Store.get(physicalId);
		if (object == null) {
			throw new CommonWebException("Unknown object " + physicalId);
		}
		return object;
	}

	private static List<JsonObject> derivedOutputs(JsonObject object) {
		return object.containsKey("derivedOutputs") ? object.getJsonArray("derivedOutputs").getValuesAs(JsonObject.class)
				: List.of();
	}

	/** Rewrites an object's derived outputs without the removed ones, with the added one. */
	private static void write(String physicalId, Predicate<JsonObject> removed, JsonObject added)
			throws CommonWebException {
		JsonObject object = objectOf(physicalId);
		JsonArrayBuilder kept = Json.createArrayBuilder();
		for (JsonObject output : derivedOutputs(object)) {
			if (!removed.test(output)) {
				kept.add(output);
			}
		}
		if (added != null) {
			kept.add(added);
		}
		Store.put(Json.createObjectBuilder(object).add("derivedOutputs", kept).build());
	}
}
