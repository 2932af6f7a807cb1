package net.zalvovan.m.billing.raven.helper;

/**
 * Result of a WvHelper page event: 0 when it went well, else the WebView error code.
 */
public class WvHelperResponse
{
	private int response;
	private String message;

	public WvHelperResponse(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{
		return response;
	}

	public String getMessage()
	{
		return message;
	}
}
