/*
 * Collects the JSON keys, stream format names and fixed values shared by the representation
 * classes. These include the payload fields that RepAlterStream reads and the keys of the checkin
 * ticket answer.
 */
package com.lanvebex.representation.v1.utils;

public final class RepConstants {
	
	public static final String AUTHORINGVISUKey	= "authoringvisu";
	public static final String LINKABLEKEY			= "linkable";
	/**
	 * RepAlterStream refuses the whole request when this format appears in streamId, and drops a
	 * target when it appears as one of the target's keys.
	 */
	public static final String AUTHORINGKey		= "authoring";
	public static final String PHYSICALIDS			= "physicalids";	
	/**
	 * Serves both as a payload key and as a derived output attribute name; RepAlterStream compares
	 * attribute names against it ignoring case.
	 */
	public static final String STREAMID			= "streamId";	
	public static final String FILENAME			= "filename";
	public static final String PROJECTIONFILENAME	= "projectionfilename";
	public static final String FILETYPE			= "filetype";
	public static final String FILEWATERMARKSTAMP	= "filewatermarkstamp";
	public static final String SD					= "SD";
	public static final String FILEID				= "fileid";
	/**
	 * The payload key must be spelled exactly like this value, since JSON lookups match it
	 * exactly.
	 */
	public static final String CORRELATIONID		= "corelationID";
	public static final String FILESIZE			= "filesize";
	public static final String FORMAT				= "format";
	public static final String SYNC				= "sync";
	public static final String NBDEPENDENCIES		= "nbDependencies";
	public static final String CHECKSUM			= "md5checksum";
	public static final String STATUS				= "status";
	public static final String RECEIPT				= "receipt";
	public static final String FILECOUNT			= "filecount";
	public static final String ATTRIBUTES		= "attributes";
	public static final String PARAMS				= "params";
	public static final String KEY				= "key";
	public static final String VALUE				= "value";
	/**
	 * Holds the same key text as SYNC.
	 */
	public static final String ISSYNC				= "sync";
	public static final String PHYSICALID			= "physicalid";
	public static final String CESTAMP				= "cestamp";
	/**
	 * The target key whose value becomes the rep's CE stamp.
	 */
	public static final String SOURCECESTAMP		= "sourceRepCEStamp";
	public static final String V_CADFileOrigin		= "V_CADFileOrigin";
	public static final String TICKET				= "ticket";
	public static final String TICKETURL			= "ticketUrl";
	public static final String STREAMINFO			= "streaminfo";
	public static final String LINKABLEFOUND		= "linkable found";
	public static final String LINKABLENOTFOUND		= "linkable not found";			
	public static final String RESULTS				= "results";
	public static final String TARGETOBJECTS		= "targetObjects";
	public static final String REFERENCEDOBJECT		= "referencedObject";
	public static final String SOURCE				= "source";
	public static final String TYPE					= "type";
	public static final String ID				= "id";
	public static final String RELATIVEPATH			= "relativePath";
	/**
	 * Compared against the object type, ignoring case, to choose the 2D visualization checkin.
	 */
	public static final String DRAWING				= "Drawing";
	public static final String CONVERTER			= "converter";
	public static final String CONVERTERNAME		= "converterName";
	public static final String _3DEXPERIENCE		= "3DEXPERIENCE";
	
}
