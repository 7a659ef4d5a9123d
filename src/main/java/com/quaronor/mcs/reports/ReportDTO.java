package com.quaronor.mcs.reports;

import java.io.Serializable;
import java.util.Date;

/**
 * A fetched report as the report server sends it: its parts, binary in data and text in dataStr,
 * or the error that stopped the fetch.
 */
public class ReportDTO implements Serializable {
	
	private String name;
	private String contentType;
	private byte[][] data;
	private String[] dataStr;
	private Date fetchDate;
	private Date creationDate;
	private String errorMessage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[][] getData() {
		return data;
	}

	public void setData(byte[][] data) {
		this.data = data;
	}

	public String[] getDataStr() {
		return dataStr;
	}

	public void setDataStr(String[] dataStr) {
		this.dataStr = dataStr;
	}

	public Date getFetchDate() {
		return fetchDate;
	}

	public void setFetchDate(Date fetchDate) {
		this.fetchDate = fetchDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean hasErrors() {
		return errorMessage != null;
	}

	/**
	 * The number of parts, binary and text together.
	 */
	public int size() {
		return (data != null ? data.length : 0) + (dataStr != null ? dataStr.length : 0);
	}

	public boolean isEmpty() {
		return size() == 0;
	}
}
