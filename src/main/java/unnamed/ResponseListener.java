package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Listens to responses.
 */
public interface ResponseListener 
{
	/**
	 * Invoked for each response.
	 * 
	 * @param header the <code>Hashtable</code>
	 * @param contentType the content type
	 * @param contentLength the content length
	 * @param inputStream the <code>InputStream</code> this response
	 * contains
	 */
	void onResult(Hashtable header, String contentType, long contentLength, InputStream inputStream);
        
                /**
                 * These take no arguments, so any state they need must be held by the listener.
                 */
                void onResultsStart();
                void onResultsFinish();
}
