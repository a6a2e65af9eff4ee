package matrix.db;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in helper, not a platform type: the platform's database as one in-memory store, loaded
 * once from the JSON file that the system property store.file names. Objects are immutable JSON
 * values, so a transaction's snapshot is a copy of the map.
 */
public final class Store {

	private static String loadedFile;
	private static JsonObject stores;
	private static Map<String, JsonObject> objects;

	private Store() {
	}

	private static void load() {
		String file = System.getProperty("store.file");
		if (file == null || file.equals(loadedFile)) {
			return;
		}
		try (JsonReader reader = Json.createReader(Files.newBufferedReader(Path.of(file)))) {
			JsonObject root = reader.readObject();
			stores = root.getJsonObject("stores");
			objects = new LinkedHashMap<>();
			for (JsonObject object : root.getJsonArray("objects").getValuesAs(JsonObject.class)) {
				objects.put(object.getString("physicalid"), object);
			}
			loadedFile = file;
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the store " + file, e);
		}
	}

	/** The object of that physical id, or null. */
	public static synchronized JsonObject get(String physicalId) {
		load();
		return objects.get(physicalId);
	}

	/** Writes an object, replacing the one of the same physical id. */
	public static synchronized void put(JsonObject object) {
		load();
		objects.put(object.getString("physicalid"), object);
	}

	/** The store named for that type, else the default one. */
	public static synchronized String storeFor(String type) {
		load();
		return type != null && stores.containsKey(type) ? stores.getString(type) : stores.getString("default");
	}

	static synchronized Map<String, JsonObject> snapshot() {
		load();
		return new LinkedHashMap<>(objects);
	}

	static synchronized void restore(Map<String, JsonObject> snapshot) {
		objects = snapshot;
	}

	/** The object's file of that stream (authoring, authoringvisu, linkable), or null. */
	public static JsonObject streamFile(JsonObject object, String stream) {
		for (JsonObject file : object.getJsonArray("files").getValuesAs(JsonObject.class)) {
			if (stream.equals(file.getString("stream", ""))) {
				return file;
			}
		}
		return null;
	}

	/** An opaque ticket: Base64 of what it grants. */
	public static String ticket(Iterable<String> grants) {
		return Base64.getEncoder().encodeToString(String.join("|", grants).getBytes(StandardCharsets.UTF_8));
	}

	/** The file server's URL, the setting fcs.url. */
	public static String fcsUrl() {
		return System.getProperty("fcs.url");
	}
}
