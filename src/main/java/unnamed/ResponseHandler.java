package unnamed;

import java.io.InputStream;

/**
 * Handles a response.
 */
public interface ResponseHandler 
{
	/**
	 * Invoked by {@link AdHost#sendRequest(AdHost, ResponseHandler,
	 * String, String)}.
	 * 
	 * @param responseCode the response code
	 * @param contentLength the content length
	 * @param contentType the content type
	 * @param inputStream an <code>InputStream</code> to
	 * read the response
	 */
	void onResponse(int responseCode, String contentLength,
			String contentType, InputStream inputStream);
}
