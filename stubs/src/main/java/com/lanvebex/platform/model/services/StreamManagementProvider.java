package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.IStreamInformationServices;
import com.lanvebex.platform.model.itf.IStreamPreCheckin;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;
import matrix.db.TicketWrapper;

/**
 * Stand-in for the platform's type: the streams of the store's objects, and checkin tickets.
 */
public final class StreamManagementProvider {

	private StreamManagementProvider() {
	}

	/** An object's master, visu and linkable streams are its files of stream authoring, authoringvisu, linkable. */
	public static IStreamInformationServices getStreamInformationServices() {
		return (context, objects) -> {
			Map<INavBusObject, IStreamInformationList> streams = new HashMap<>();
			for (INavBusObject navObject : objects) {
				StreamFiles files = new StreamFiles(Store.get(navObject.getPhysicalId()));
				if (files.getMasterStream() != null || files.getVisuStream() != null
						|| files.getLinkableStream() != null) {
					streams.put(navObject, files);
				}
			}
			return streams;
		};
	}

	public static IStreamPreCheckin getPrecheckinServices() {
		return new IStreamPreCheckin() {
			@Override
			public String getStore(Context context, String type) {
				return Store.storeFor(type);
			}

			@Override
			public TicketWrapper getCheckInTicket(Context context, String store, int fileCount) {
				String ticket = Store.ticket(List.of(store, String.valueOf(fileCount), context.getUser()));
				return new TicketWrapper(ticket, Store.fcsUrl() + "/checkin");
			}
		};
	}

	private record StreamFiles(JsonObject object) implements IStreamInformationList {

		@Override
		public IStreamInformation getMasterStream() {
			return stream("authoring");
		}

		@Override
		public IStreamInformation getVisuStream() {
			return stream("authoringvisu");
		}

		@Override
		public IStreamInformation getLinkableStream() {
			return stream("linkable");
		}

		private IStreamInformation stream(String name) {
			JsonObject file = object == null ? null : Store.streamFile(object, name);
			return file == null ? null : new StreamFile(file);
		}
	}

	private record StreamFile(JsonObject file) implements IStreamInformation {

		@Override
		public String getPersistencyName() {
			return file.getString("name");
		}

		@Override
		public String getPersistencyType() {
			return file.getString("persistencyType", "");
		}

		@Override
		public String getLateType() {
			return file.getString("lateType", "");
		}

		@Override
		public boolean getSynchronizationStatus() {
			return file.getBoolean("sync", false);
		}

		@Override
		public Long getFileSize() {
			return file.getJsonNumber("size").longValue();
		}

		@Override
		public String getMD5() {
			return file.getString("checksum");
		}
	}
}
