/*
 * Splits a colon-separated list of descriptors, parses each non-empty piece with StreamDescriptor,
 * and sorts them by format and role into authoring, linkable and visu slots. A later descriptor of
 * the same kind replaces an earlier one. A parse error aborts the whole list, while a missing
 * authoring descriptor is only logged. getMasterSD falls back from authoring to linkable.
 */
package com.lanvebex.representation.v1.utils;

import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage : split a ':' separated list of stream descriptors into
 * authoring, linkable and visu descriptors.
 * 
 *
 */
public class StreamDescriptorList
{

	private static final Logger _log = LoggerFactory.getLogger(StreamDescriptorList.class);

	private StreamDescriptor _authoringSD = null;
	private StreamDescriptor _linkableSD = null;
	private StreamDescriptor _visuSD = null;

	public StreamDescriptorList(String listSD) throws MatrixException
	{
		_log.debug("list of SD = {} ", listSD);
		// Every colon, even one inside a quoted field, starts a new descriptor; empty pieces such
		// as the one in "a::b" are skipped below.
		List<String> listsd = StringList.asList(listSD.split("\\:"));
		for(String sd:listsd) {
			if (sd != null && !sd.isEmpty())
			{
				try
				{
					StreamDescriptor streamDescriptor = new StreamDescriptor(sd);
					_log.debug("parsed SD: {}", streamDescriptor);
					int format = streamDescriptor.getFormat();
					boolean emptyRole = streamDescriptor.getRole().isEmpty();

					// A descriptor rejected for its prefix does not throw and keeps format 0, so
					// it lands in the ignored branch.
					if (format == 1 && emptyRole)
					{	// authoring
						_authoringSD = streamDescriptor;
					}
					else if (format == 1 && !emptyRole)
					{	//linkable
						_linkableSD = streamDescriptor;
					}
					else if (format == 2 && emptyRole)
					{	//visu
						_visuSD = streamDescriptor;
					}
					else
					{
						_log.info("ignore unknown sd {}", streamDescriptor);
					}
					
				}
				catch (MatrixException mex)
				{
					_log.error("Error parsing StreamDescriptor ", mex);
					mex.printStackTrace();
					throw mex;
				}	
			}

		}
		if (_authoringSD == null)
		{
			_log.error(" missing authoring stream???   {}", listSD);
		}

	}

	/**
	 * Returns null when the list held neither an authoring nor a linkable descriptor.
	 */
	StreamDescriptor getMasterSD()
	{
		if (_authoringSD != null)
			return _authoringSD;
		return _linkableSD;

	}

	StreamDescriptor getLinkableSD()
	{
		return _linkableSD;
	}

	StreamDescriptor getVisuSD()
	{
		return _visuSD;
	}

}
