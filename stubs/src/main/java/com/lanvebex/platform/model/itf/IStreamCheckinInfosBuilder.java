package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

/**
 * Stand-in for the platform's type: names the stream files to check in.
 */
public interface IStreamCheckinInfosBuilder {

	IStreamCheckinInformations build2DVisuStreamCheckinInfo(INavBusObject object, String filename,
			String correlationId, String projectionFilename, String fileType, String md5);

	IStreamCheckinInformations buildXCAD3DVisuStreamCheckinInfo(INavBusObject object, String filename,
			String correlationId, String projectionFilename, String fileType, String md5);

	IStreamCheckinInformations buildXCAD3DLinkableStreamCheckinInfo(INavBusObject object, String filename,
			String correlationId, String projectionFilename, String fileType, String md5);
}
