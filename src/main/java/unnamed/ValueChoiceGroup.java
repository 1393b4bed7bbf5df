package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

/**
 * Groups options that have both labels and values.
 */
public final class ValueChoiceGroup extends ChoiceGroup implements FormField {

	// the values for this group
	private final Vector values = new Vector();
	
	
	private final String name;
	
	
	/**
	 * values lines up with the rows only because append and appendWithValue add to both. Other
	 * ChoiceGroup edits are not mirrored.
	 */
	public ValueChoiceGroup(final String name) 
	{
		
			super(null, ChoiceGroup.POPUP);
			this.name = name;	
	}
	
	
	/**
	 * Appends a label. The value of this label will be used if this
	 * item is selected.
	 * 
	 * @see ChoiceGroup#append(java.lang.String,
	 * javax.microedition.lcdui.Image)
	 */
	public final int append(final String label, final Image image) 
	{
	
		return appendWithValue(label, image, label);
	}
	
	
	/**
	 * Appends a label with specified value. If this item
	 * is selected its value will be used.
	 */
	public final int appendWithValue(final String label, 
			final Image image, final String value) 
	{

		values.addElement(value);
		
		
		return super.append(label, image);
	}
	
	
	/**
	 * @see FormField#getValue()
	 */
	public final String getValue() {

		// get selected value
		final int selectedIndex = getSelectedIndex();
		// No selection yields an empty string.
		if (selectedIndex == -1)
			return "";

		return values.elementAt(selectedIndex).toString();
	}


	/**
	 * @see FormField#getName()
	 */
	public final String getName() {

		return name;
	}
	
	
}
