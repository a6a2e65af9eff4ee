/*
 * Holds one stream's name and a map of its non-empty file attributes, to which the setters can
 * later add an SD, a correlation ID and a file size. The map is rendered three ways: as a JSON
 * object with a stream id, a key/value array and an optional sync entry; as a set of derived
 * output attributes; and as a text line. The sync flag starts true only for the authoring stream
 * and can be changed by setSyncStatus.
 */
package com.lanvebex.representation.v1.utils;

import com.lanvebex.platform.model.itf.DerivedOutputAttribute;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Usage : class to handle information of a stream available on input Link.
 * 
 *
 */
public class StreamInfo
{

	private static final Logger _log = LoggerFactory.getLogger(StreamInfo.class);

	private static final String SEP = ", "; // field separator
	private static final char COLON = ':'; // field/value separator

	String streamName;

	Map<String,String> attributes;


	boolean syncStatus = false;

	/**
	 * None of the string arguments may be null, since each one is tested with isEmpty.
	 */
	StreamInfo(String streamName, 	String projectionfileName, String fileName, String fileType, 
			String fileWatermarkStamp,  String fileId)
	{

		this.streamName = streamName;
		attributes = new HashMap<String,String>(8);
		
		if ( !fileName.isEmpty() ) attributes.put(RepConstants.FILENAME, fileName);
		if ( !projectionfileName.isEmpty() ) attributes.put(RepConstants.PROJECTIONFILENAME, projectionfileName); 
		if ( !fileType.isEmpty() )
		{
			// The match ignores case, so "surpacsdm" is also stored as "SDM"; the FORMAT test
			// below sees the normalized value.
			if (fileType.equalsIgnoreCase("SurpacSDM")) fileType="SDM";
			attributes.put(RepConstants.FILETYPE, fileType);
		}
		if ( !fileWatermarkStamp.isEmpty() ) attributes.put(RepConstants.FILEWATERMARKSTAMP, fileWatermarkStamp);
		if ( !fileId.isEmpty() ) attributes.put(RepConstants.FILEID, fileId);

		// for derived outputs, the authoring stream is considered as 'sync'
		if (RepConstants.AUTHORINGKey.equals(streamName)) 
		{
			setSyncStatus(true);
		}
		
		// only fully described streams other than authoring, authoringvisu and linkable get a format
		if ( !( (RepConstants.AUTHORINGKey.equals(streamName)) ||
				(RepConstants.AUTHORINGVISUKey.equals(streamName)) ||
				(RepConstants.LINKABLEKEY.equals(streamName)) ||
				( fileName.isEmpty() || projectionfileName.isEmpty() || fileType.isEmpty() || fileWatermarkStamp.isEmpty() || fileId.isEmpty() ) ) )
		{
			// The FORMAT attribute holds the stream name, and is set only when the name is none of
			// the three reserved keys and all five values were non-empty.
			attributes.put(RepConstants.FORMAT, streamName); 
		}
	}

	/**
	 * Returns the stream name, not the FORMAT attribute, so it has a value even when FORMAT was
	 * never set.
	 */
	String getFormat()
	{
		return streamName;
	}

	String getFileType()
	{
		return attributes.get(RepConstants.FILETYPE);
	}

	String getFileName()
	{
		return attributes.get(RepConstants.FILENAME);
	}

	String getFileWaterMarkStamp()
	{
		return attributes.get(RepConstants.FILEWATERMARKSTAMP);
	}

	String getCorrelationId()
	{
		return attributes.get(RepConstants.CORRELATIONID);
	}

	String getFileSize()
	{
		return attributes.get(RepConstants.FILESIZE);
	}

	void setSyncStatus(boolean syncStatus)
	{
		this.syncStatus = syncStatus;
	}

	/**
	 * Each setter returns the value it replaced, or null if the key was absent.
	 */
	String setSD(String sd)
	{
		return attributes.put(RepConstants.SD, sd);
	}

	String setCorrelationId(String correlationId)
	{
		return attributes.put(RepConstants.CORRELATIONID, correlationId);
	}

	String setFileSize(String fileSize)
	{
		return attributes.put(RepConstants.FILESIZE, fileSize);
	}

	JsonObjectBuilder streamInfoBuilder(boolean addSync)
	{
		_log.debug(" streamInfoBuilder - entering for {}", attributes.get(RepConstants.PROJECTIONFILENAME));
		JsonObjectBuilder json = Json.createObjectBuilder();
		json.add(RepConstants.STREAMID, streamName);
		JsonArrayBuilder attributesBuilder = Json.createArrayBuilder();
		
		// One builder is reused for every pair; each add to the array turns its current key and
		// value into one element. HashMap iteration gives no fixed order for the elements.
		JsonObjectBuilder attribute = Json.createObjectBuilder();
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			attribute.add(RepConstants.KEY, entry.getKey());
			attribute.add(RepConstants.VALUE,entry.getValue());
			attributesBuilder.add(attribute);
		}
		
		// The sync entry carries a boolean value and is skipped for a stream with no attributes,
		// even when addSync is true.
		if (addSync == true && attributes.isEmpty() == false )
		{
			attribute.add(RepConstants.KEY, RepConstants.SYNC);
			attribute.add(RepConstants.VALUE, syncStatus);
			attributesBuilder.add(attribute);
		}
		json.add(RepConstants.ATTRIBUTES, attributesBuilder.build());	
		_log.debug(" streamInfoBuilder - exiting");
		return json;
	}
	
	Set<DerivedOutputAttribute> getSetDOAttributes(){
		// The local set shadows the field, which is why the watermark lookup below goes through
		// this.attributes.
		final Set<DerivedOutputAttribute> attributes = new HashSet<>(8);
		attributes.add(DerivedOutputAttribute.createFormatAttribute(getFileType()));
		attributes.add(DerivedOutputAttribute.createFilenameAttribute(getFileName()));
		attributes.add(DerivedOutputAttribute.createConverterNameAttribute(RepConstants._3DEXPERIENCE));
		// The checksum is the lowercased watermark stamp; a stream built with an empty stamp has
		// no such entry, and toLowerCase then throws a NullPointerException.
		attributes.add(DerivedOutputAttribute.createChecksumAttribute(this.attributes.get(RepConstants.FILEWATERMARKSTAMP).toLowerCase())); 
		final String correlationID = getCorrelationId();
		if (correlationID != null && !correlationID.isEmpty())
		{ // optional correlation ID
			attributes.add(DerivedOutputAttribute.createCorelationIDAttribute(correlationID));			
		}
		else 
		{
			_log.debug("no correlation ID for this {} DO", getFileType());
		}
		return attributes;
	}

	/**
	 * Absent attributes print as "null", e.g. "filesize:null" before setFileSize is called; the
	 * correlation ID part appears only when it is non-empty.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(256);
		sb.append("streamId").append(COLON).append(getFormat());
		sb.append(SEP);
		sb.append("projectionfilename").append(COLON).append(attributes.get(RepConstants.PROJECTIONFILENAME));
		sb.append(SEP);
		sb.append("filename").append(COLON).append(getFileName());
		sb.append(SEP);
		sb.append("fileid").append(COLON).append(attributes.get(RepConstants.FILEID));
		sb.append(SEP);
		sb.append("filetype").append(COLON).append(getFileType());
		final String correlationID = getCorrelationId();
		if (correlationID != null && !correlationID.isEmpty())
		{ // optional correlation ID
			sb.append(SEP);
			sb.append("corelationID").append(COLON).append(correlationID);
		}
		sb.append(SEP);
		sb.append("filesize").append(COLON).append(getFileSize());
		sb.append(SEP);
		sb.append("status").append(COLON).append(syncStatus);
		return sb.toString();
	}
}
