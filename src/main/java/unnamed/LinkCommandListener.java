package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

/**
 * A link handler.
 */
public final class LinkCommandListener implements ItemCommandListener 
{
	// the owner instance
	private final AdHost owner;
	
	// url to load
	private final String url;
	
	// when non-empty, url is handed to the platform instead of being loaded here
	private final String fallbackUrl;
	
	
	public LinkCommandListener(final AdHost owner, final String url,
	final String fallbackUrl) 
	{
		this.owner = owner;
		this.url = url;	
		this.fallbackUrl = fallbackUrl;
	}
	
	
	public final void commandAction(final Command arg0, final Item arg1) 
	{
		// A tel: link is recorded under CallID, any other under BrowseID.
		final boolean isCall = url.startsWith("tel:");
		
		if (isCall)
		{
			// calling somebody
			AdCache.addTocEntry("CallID", owner.getID());
		}
		else
		{
			// opening link 
			AdCache.addTocEntry("BrowseID", owner.getID());
		}
		
		// Calls, and links with a non-empty fallbackUrl, pass url itself to platformRequest; every
		// other link loads inside the owner.
		if ((true && ((fallbackUrl != null) && (fallbackUrl.length() > 0))) || (isCall == true))
	    {
			final MIDlet midlet = owner.getMidlet();
			try 
			{
			    // A true result means the MIDlet must exit before the platform can act. The cast
			    // requires the MIDlet to be a WRAPPER.
			    boolean b = midlet.platformRequest(url);
			    
			    	if (b == true)
				((WRAPPER) midlet).notifyDestroyed2();
			} 
			catch (ConnectionNotFoundException ex) 
			{
			    	// warning
			    	owner.showMessage(
									"Warning",
									"Cannot connect to " + url +
									".\n\nPlease visit or call the url manually.");
			}
	   }
	   else
	   {
			// wait
			owner.deleteAll();
			owner.append("Please wait.");
			owner.load(url);
		}
	}

	
    
}
