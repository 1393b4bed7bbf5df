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
	
	// the link's target; when non-empty, url is handed to the platform instead of being loaded here
	private final String target;
	
	
	public LinkCommandListener(final AdHost owner, final String url,
	final String target) 
	{
		this.owner = owner;
		this.url = url;	
		this.target = target;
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
		
		// Calls, and links with a non-empty target, pass url itself to platformRequest; every other
		// link loads inside the owner.
		if (((target != null) && (target.length() > 0)) || isCall)
	    {
			final MIDlet midlet = owner.getMidlet();
			try 
			{
			    // A true result means the MIDlet must exit before the platform can act. The cast
			    // requires the MIDlet to be a WRAPPER.
			    if (midlet.platformRequest(url))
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
