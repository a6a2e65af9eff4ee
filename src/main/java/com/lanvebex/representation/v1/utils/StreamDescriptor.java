/*
 * Parses one stream descriptor string of the form SDv<version>(field,field,...) into a format
 * number, role, type, watermark stamp and, depending on the version, a synchro stamp, persistency
 * type and file name. All parsing happens in the constructor, and the getters only read the
 * resulting fields. Fields that a descriptor does not supply keep their empty-string or zero
 * defaults. toString writes the fields back in the version 2 field order.
 */
package com.lanvebex.representation.v1.utils;

import java.util.Arrays;
import java.util.List;

import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage : parse a stream descriptor (SD) string.
 * 
 *
 */
public class StreamDescriptor
{
	private static final Logger _log = LoggerFactory.getLogger(StreamDescriptor.class);
	

	final static String[] stringFormats = {RepConstants.AUTHORINGKey, RepConstants.AUTHORINGVISUKey, RepConstants.LINKABLEKEY}; 
	final static List<String> strFormat = Arrays.asList(stringFormats);
	/**
	 * S(tream) D(escriptor) information version
	 */
	private int	version;

	/**
	 * Stream Format : format : 0 no, 1 authoring, 2 authoringvisu, 3 browser (decimal)
	 */
	private int	format; 
	/**
	 * representation role : may be empty string
	 */
	private String role = "";

	/**
	 * fileType : Surpac, Openflight,....
	 */
	private String	typeLate = "";
	/**
	 * watermark signature
	 */
	private String	watermarkstamp = "";
	
	/**
	 * synchronization stamp 
	 */
	private String	synchrostamp = "";
	
	/**
	 * Persistency Type
	 */
	private String	persistencyType = "";
	
	private String	filename = "";
	/**
	 * The raw descriptor exactly as passed in, returned unchanged by getsSD even when parsing
	 * rejected it.
	 */
	private String  sSD;

	private static final char QOT = '\''; // text qualifier
	private static final char SEP = ','; // field separator

	public StreamDescriptor( String sd) throws MatrixException
	{
		sSD = sd;
		int remain = 0;
		
		_log.debug("=========StreamDescriptor: {}", sd);
		int begIndex = sd.indexOf('(');
		int endIndex = sd.lastIndexOf(')');
		
		if ( (sd.startsWith("SDv") || sd.startsWith("SDV")) && begIndex != -1 && endIndex > 8)
		{
		    
			// The split ignores quotes, so a quoted value containing a comma becomes two pieces;
			// the version 2 branch below handles this for the last field only.
			String values[] = sd.substring(begIndex + 1, endIndex).split(",");
			// The version is the text between the three-letter prefix and '(' (for "SDv2(...)"
			// that is 2); a non-numeric version raises an unchecked NumberFormatException rather
			// than MatrixException.
			version = Integer.parseInt(sd.substring(3, begIndex));
			if (values.length >= 4)
			{
				format = Integer.parseInt(unquote(values[0]));
				role = unquote(values[1]);
				typeLate = unquote(values[2]);
				watermarkstamp = unquote(values[3]);
				switch (version)
				{
					case 0:
						persistencyType = typeLate;
						// Version 0 accepts exactly four fields and reuses the type as the
						// persistency type.
						remain = (values.length == 4) ? 1 : 0;
						break;
					case 1:
						if (values.length == 6)
						{
							persistencyType = unquote(values[4]);
							filename = unquote(values[5]);
							remain = 1;
						}
						break;
					case 2: // new style with synchrostamp and change the sequence of fields
						if (values.length == 7)
						{
							
							synchrostamp = unquote(values[4]);
							persistencyType = unquote(values[5]);
							filename = unquote(values[6]);
							remain = 1;

						}
						else	
						{
							// More than seven pieces means commas inside a value; re-splitting
							// with limit 7 keeps them all in the file name, e.g. "...,'p','a,b')"
							// gives filename a,b.
							if (values.length >= 7)
							{
								_log.debug("Length of values: {}",values.length);
								String values1[] = sd.substring(begIndex + 1, endIndex).split(",", 7);
								
								_log.debug("Length of values1: {} " , values1.length);
								synchrostamp = unquote(values1[4]);
								persistencyType = unquote(values1[5]);
								filename = unquote(values1[6]);
								_log.debug("filename: {}",filename);
								remain = 1;
							}
						}
						break;
					default:
						_log.error("unsupported version of SD {}", version);
				}
			}
			// remain stays 0 when there are fewer than four fields, the field count does not match
			// the version, or the version is unknown, and all of these throw.
			if (remain == 0)
			{
				_log.error("invalid SD {}", sd);
				throw new MatrixException("Invalid Stream Descriptor format.");
			}
		}
		else
		{
			_log.error("invalid SD value (must start with SDv{} :",sd);
		}
	}
	public int getFormat()
	{
		return format;
	}
	
	public String getTypeLate()
	{
		return typeLate;
	}

	public String getFileName()
	{
		return filename;
	}
	
	private String unquote(String s)
	{
		// Strips only one pair of surrounding single quotes and does not trim spaces, so " 'x'" is
		// returned unchanged.
		if (s.startsWith("'") && s.endsWith("'"))
		{
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
	
	public String getsSD()
	{
		return sSD;
	}
	
	/**
	 * Always emits seven fields, so a version 1 descriptor prints with an empty '' synchro stamp;
	 * the role is quoted but the type is not.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(250);
		sb.append("SDv").append(version).append('(');
		sb.append(getFormat());
		sb.append(',');
		sb.append(QOT).append(getRole()).append(QOT);
		sb.append(',');
		sb.append(getTypeLate());
		sb.append(',');
		sb.append(QOT).append(watermarkstamp).append(QOT);
		sb.append(',');
		sb.append(QOT).append(synchrostamp).append(QOT);
		sb.append(',');
		sb.append(QOT).append(persistencyType).append(QOT);
		sb.append(',');
		sb.append(QOT).append(getFileName()).append(QOT);
		sb.append(')');
		return sb.toString();
	}
	public String getRole()
	{
		return role;
	}



}
