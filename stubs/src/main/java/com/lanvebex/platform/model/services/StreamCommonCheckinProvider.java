package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckin;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import matrix.db.Store;
import matrix.util.UUID;

/**
 * Stand-in for the platform's type: checks visu and linkable stream files in on the store's
 * objects, with their stream descriptors.
 */
public final class StreamCommonCheckinProvider {

	private static final String VISU = "authoringvisu";

	private StreamCommonCheckinProvider() {
	}

	public static IStreamCheckinInfosBuilder getStreamCheckinInfosBuilder() {
		return new IStreamCheckinInfosBuilder() {
			@Override
			public IStreamCheckinInformations build2DVisuStreamCheckinInfo(INavBusObject object, String filename,
					String correlationId, String projectionFilename, String fileType, String md5) {
				return new CheckinInfo(object.getPhysicalId(), VISU, filename, fileType, md5);
			}

			@Override
			public IStreamCheckinInformations buildXCAD3DVisuStreamCheckinInfo(INavBusObject object, String filename,
					String correlationId, String projectionFilename, String fileType, String md5) {
				return new CheckinInfo(object.getPhysicalId(), VISU, filename, fileType, md5);
			}

			@Override
			public IStreamCheckinInformations buildXCAD3DLinkableStreamCheckinInfo(INavBusObject object,
					String filename, String correlationId, String projectionFilename, String fileType, String md5) {
				return new CheckinInfo(object.getPhysicalId(), "linkable", filename, fileType, md5);
			}
		};
	}

	/** Each info replaces (or adds) its stream's file on its object, and that stream's descriptor. */
	public static IStreamCommonCheckin getStreamCommonCheckin() {
		return (context, infos, receipt) -> {
			for (IStreamCheckinInformations checkinInfo : infos) {
				CheckinInfo info = (CheckinInfo) checkinInfo;
				String md5 = info.md5().toLowerCase(Locale.ROOT);
				JsonObject object = Store.get(info.physicalId());
				JsonArrayBuilder files = Json.createArrayBuilder();
				for (JsonObject file : object.getJsonArray("files").getValuesAs(JsonObject.class)) {
					if (!info.stream().equals(file.getString("stream", ""))) {
						files.add(file);
					}
				}
				files.add(Json.createObjectBuilder().add("fileid", UUID.getNewUUIDHEXString()).add("name", info.filename())
						.add("checksum", "{MD5}" + md5).add("size", 0).add("stream", info.stream())
						.add("persistencyType", info.fileType()).add("lateType", info.fileType()).add("sync", true));
				JsonObject attributes = object.getJsonObject("attributes");
				String descriptors = replaceDescriptor(attributes.getString("StreamDescriptors", ""), info, md5);
				Store.put(Json.createObjectBuilder(object).add("files", files)
						.add("attributes", Json.createObjectBuilder(attributes).add("StreamDescriptors", descriptors))
						.build());
			}
		};
	}

	/** Visu: format 2 with an empty role; linkable: format 1 with its old role, or 'linkable'. */
	private static String replaceDescriptor(String descriptors, CheckinInfo info, String md5) {
		boolean visu = VISU.equals(info.stream());
		String role = visu ? "" : "linkable";
		List<String> kept = new ArrayList<>();
		for (String descriptor : descriptors.split(":")) {
			if (descriptor.isEmpty()) {
				continue;
			}
			String[] fields = descriptor.substring(descriptor.indexOf('(') + 1).split(",");
			String format = unquote(fields[0]);
			String oldRole = fields.length > 1 ? unquote(fields[1]) : "";
			if (visu ? !("2".equals(format) && oldRole.isEmpty()) : !("1".equals(format) && !oldRole.isEmpty())) {
				kept.add(descriptor);
			} else if (!visu) {
				role = oldRole;
			}
		}
		kept.add(String.format("SDv2(%d,'%s',%s,'%s','','%s','%s')", visu ? 2 : 1, role, info.fileType(), md5,
				info.fileType(), info.filename()));
		return String.join(":", kept);
	}

	private static String unquote(String field) {
		return field.replace("'", "");
	}

	private record CheckinInfo(String physicalId, String stream, String filename, String fileType, String md5)
			implements IStreamCheckinInformations {
	}
}
