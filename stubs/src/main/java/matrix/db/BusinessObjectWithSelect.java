package matrix.db;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import matrix.util.StringList;

/**
 * Stand-in for the platform's type: the selectable values of one object of the store
 * (physicalid, type, cestamp, exists, type.kindof[X], attribute[NAME], format.file.*).
 */
public class BusinessObjectWithSelect {

	private static final String KINDOF = "type.kindof[";
	private static final String ATTRIBUTE = "attribute[";
	private static final String FILE = "format.file.";

	private final String physicalId;
	/** Null when the store doesn't hold the id. */
	private final JsonObject object;

	BusinessObjectWithSelect(String physicalId, JsonObject object) {
		this.physicalId = physicalId;
		this.object = object;
	}

	public String getPhysicalId(Context context) {
		return physicalId;
	}

	public String getSelectData(String select) {
		if ("exists".equals(select)) {
			return object == null ? "FALSE" : "TRUE";
		}
		if (object == null) {
			return "";
		}
		if (select.startsWith(KINDOF)) {
			String kind = inBrackets(select, KINDOF);
			boolean isKind = kind.equals(object.getString("type"))
					|| object.getJsonArray("kindof").getValuesAs(JsonString::getString).contains(kind);
			return isKind ? "TRUE" : "FALSE";
		}
		if (select.startsWith(ATTRIBUTE)) {
			return object.getJsonObject("attributes").getString(inBrackets(select, ATTRIBUTE), "");
		}
		return object.getString(select, "");
	}

	/** format.file.fileid, format.file.checksum, format.file.name: one value per file, in one order. */
	public StringList getSelectDataList(String select) {
		String key = select.substring(FILE.length());
		StringList values = new StringList(4);
		if (object != null) {
			for (JsonObject file : object.getJsonArray("files").getValuesAs(JsonObject.class)) {
				values.add(file.getString(key));
			}
		}
		return values;
	}

	private static String inBrackets(String select, String prefix) {
		return select.substring(prefix.length(), select.length() - 1);
	}
}
