package com.lanvebex.platform.model.itf;

/**
 * Stand-in for the platform's type: an object's streams, each null when the object lacks it.
 */
public interface IStreamInformationList {

	IStreamInformation getMasterStream();

	IStreamInformation getVisuStream();

	IStreamInformation getLinkableStream();
}
