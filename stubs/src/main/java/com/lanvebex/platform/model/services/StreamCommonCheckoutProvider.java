package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.DownloadTicketData;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfos;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckout;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Store;

/**
 * Stand-in for the platform's type: download tickets for streams of the store's objects.
 */
public final class StreamCommonCheckoutProvider {

	private StreamCommonCheckoutProvider() {
	}

	public static IStreamCheckoutInfosBuilder getStreamCheckoutInfosBuilder() {
		return new IStreamCheckoutInfosBuilder() {
			@Override
			public IStreamCheckoutInfos buildVisuStreamCheckoutInfo(INavBusObject object, String correlationId) {
				return new CheckoutInfo(object.getPhysicalId(), "authoringvisu", correlationId);
			}

			@Override
			public IStreamCheckoutInfos buildAuthoringStreamCheckoutInfo(INavBusObject object, String correlationId) {
				return new CheckoutInfo(object.getPhysicalId(), "authoring", correlationId);
			}

			@Override
			public IStreamCheckoutInfos buildLinkableStreamCheckoutInfo(INavBusObject object, String correlationId) {
				return new CheckoutInfo(object.getPhysicalId(), "linkable", correlationId);
			}
		};
	}

	/** The ticket grants each named stream's file, with its correlation id. */
	public static IStreamCommonCheckout getStreamCommonCheckout() {
		return (context, infos, flag) -> {
			List<String> grants = new ArrayList<>(infos.size());
			for (IStreamCheckoutInfos info : infos) {
				CheckoutInfo checkout = (CheckoutInfo) info;
				JsonObject file = Store.streamFile(Store.get(checkout.physicalId()), checkout.stream());
				grants.add(file.getString("fileid") + "=" + checkout.correlationId());
			}
			return new DownloadTicketData(Store.ticket(grants), Store.fcsUrl());
		};
	}

	private record CheckoutInfo(String physicalId, String stream, String correlationId) implements IStreamCheckoutInfos {
	}
}
