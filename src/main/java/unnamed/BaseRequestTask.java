package unnamed;

import java.io.InputStream;

/**
 * Runs a request in a {@link TaskRunner} and passes the response to the owner.
 */
public final class BaseRequestTask extends TaskRunner implements ResponseHandler 
{
	
	// base url and content type
	private final String url;
	private final String contentType;
	
	
	public BaseRequestTask(final AdHost owner, final String url, 
	final String type) 
	{

		super(owner);
		this.url = url;
		contentType = type;	
		
	}

	
	/**
	 * This object is passed as the handler, so the result comes back through onResponse.
	 */
	protected final void doWork() 
	{
		AdHost.sendRequest(owner, this, url, contentType);
	}
	
	
	/**
	 * Forwards all four arguments to the owner unchanged and in order.
	 */
	public final void onResponse(final int responseCode, final String contentLength,
	final String contentType, final InputStream inputStream) 
	{

		owner.handleResponse(responseCode, contentLength, contentType, inputStream);
	}
	
	
}
