package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.CommonWebException;

/**
 * Stand-in for the platform's type: one stream's file.
 */
public interface IStreamInformation {

	String getPersistencyName() throws CommonWebException;

	String getPersistencyType() throws CommonWebException;

	String getLateType() throws CommonWebException;

	boolean getSynchronizationStatus() throws CommonWebException;

	Long getFileSize() throws CommonWebException;

	String getMD5();
}
