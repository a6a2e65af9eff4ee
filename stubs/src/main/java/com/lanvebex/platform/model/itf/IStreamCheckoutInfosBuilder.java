package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

/**
 * Stand-in for the platform's type: names the streams to check out.
 */
public interface IStreamCheckoutInfosBuilder {

	IStreamCheckoutInfos buildVisuStreamCheckoutInfo(INavBusObject object, String correlationId);

	IStreamCheckoutInfos buildAuthoringStreamCheckoutInfo(INavBusObject object, String correlationId);

	IStreamCheckoutInfos buildLinkableStreamCheckoutInfo(INavBusObject object, String correlationId);
}
