package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;

import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Store;

/**
 * Stand-in for the platform's type: identifies the store's objects.
 */
public final class IdentificationServicesProvider {

	private IdentificationServicesProvider() {
	}

	/** Its kind is the object's first kindof, else its type. */
	public static IOxidService getOxidService() {
		return (context, physicalIds) -> {
			List<Oxid> oxids = new ArrayList<>(physicalIds.size());
			for (String physicalId : physicalIds) {
				JsonObject object = Store.get(physicalId);
				if (object != null) {
					String type = object.getString("type");
					oxids.add(new Oxid(physicalId, type, object.getJsonArray("kindof").getString(0, type)));
				}
			}
			return oxids;
		};
	}
}
