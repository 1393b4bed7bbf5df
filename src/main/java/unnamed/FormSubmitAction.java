/*
 * Keeps a form's fields as its own vector elements. On any item command it joins each FormField's
 * name and value into one parameter string through AdHost.appendParameter and replaces the owner's
 * content with a wait message. It then posts the string to actionUrl when method is "post" in any
 * letter case, and otherwise loads actionUrl with the string as its query.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Form submit logic.
 */
public final class FormSubmitAction extends Vector implements ItemCommandListener 
{
	// the owner instance
	private final AdHost owner;

	// method type
	private final String method;

	// the url of the webserver which processes this form
	private final String actionUrl;
	
	
	public FormSubmitAction(final AdHost owner, final String method,
	final String actionUrl) 
	{
		this.owner = owner;

		this.method = method;
		this.actionUrl = actionUrl;
	}
	
	
	public final void commandAction(final Command arg0, final Item arg1) 
	{
		final StringBuffer buffer = new StringBuffer();

		// construct request
		for (int i = 0; i < size(); i++) 
		{
			final Object o = elementAt(i);

			// Elements that are not FormField add nothing to the request.
			if (o instanceof FormField) 
			{
				final FormField formField = (FormField) o;

				AdHost.appendParameter(buffer, formField.getName(), formField
						.getValue());
			}
		}

		// wait
		owner.deleteAll();
		owner.append("Please wait.");

		// determine method
		if ((method != null) && method.toLowerCase().equals("post")) 
		{
			// post
			owner.post(actionUrl, buffer.toString());
		} 
		else 
		{
			// get
			owner.load(actionUrl + "?" + buffer.toString());
		}
	}
	
	
}
