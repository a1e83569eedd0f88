/*
 * Holds the outcome of an HTTP exchange: a status code plus whichever of request body, response
 * text, status line, raw body stream and headers the chosen constructor fills. Reference fields a
 * constructor doesn't take stay null, so readers must expect null depending on how the object was
 * built. Status, request body, headers and status line can be changed later, while the response
 * text and the stream are fixed once constructed.
 */
package com.meltevo.util;

import com.meltevo.lib.org.apache.http.Header;

import java.io.InputStream;

/**
 * 返回的对象
 */
public class HttpResultDto
{
	private int status;
	private String requestBody;
	private String responseEntity;
	private String statusLine;
	/**
	 * Stored as given; nothing in this class reads or closes it.
	 */
	private InputStream inputStreamBody;
	private Header[] headers;

	public HttpResultDto(int status, InputStream inputStreamBody)
	{
		this.status = status;
		this.inputStreamBody = inputStreamBody;
	}

	public HttpResultDto(int status, String requestBody)
	{
		this.status = status;
		this.requestBody = requestBody;
	}

	public HttpResultDto(int status, String requestBody, String responseEntity, String statusLine)
	{
		this.status = status;
		this.requestBody = requestBody;
		this.responseEntity = responseEntity;
		this.statusLine = statusLine;
	}

	public HttpResultDto(int status, String requestBody, String responseEntity, String statusLine, InputStream inputStreamBody)
	{
		this.status = status;
		this.requestBody = requestBody;
		this.responseEntity = responseEntity;
		this.statusLine = statusLine;
		this.inputStreamBody = inputStreamBody;
	}

	/**
	 * The only form that takes headers without a request body or status line, so those two stay
	 * null.
	 */
	public HttpResultDto(int status, String responseEntity, Header[] headers)
	{
		this.status = status;
		this.responseEntity = responseEntity;
		this.headers = headers;
	}

	public HttpResultDto(int status, String requestBody, String responseEntity, String statusLine, Header[] headers)
	{
		this.status = status;
		this.requestBody = requestBody;
		this.responseEntity = responseEntity;
		this.statusLine = statusLine;
		this.headers = headers;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getRequestBody()
	{
		return requestBody;
	}

	public void setRequestBody(String requestBody)
	{
		this.requestBody = requestBody;
	}

	public String getResponseEntity()
	{
		return responseEntity;
	}

	public InputStream getInputStreamBody()
	{
		return inputStreamBody;
	}

	public Header[] getHeaders()
	{
		return headers;
	}

	public void setHeaders(Header[] headers)
	{
		this.headers = headers;
	}

	public String getStatusLine()
	{

		return statusLine;
	}

	public void setStatusLine(String statusLine)
	{
		this.statusLine = statusLine;
	}
}
