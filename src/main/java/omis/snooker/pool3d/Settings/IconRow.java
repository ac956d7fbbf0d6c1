/*
 * Holds the immutable data of one list row that GenericRowAdapter draws.
 */
package omis.snooker.pool3d.Settings;

/**
 * One row of a list screen: an icon (-1 for none), a title and an optional description.
 */
public class IconRow
{
	public final int icon;
	public final String text;
	public final String description;

	public IconRow(int icon, String text)
	{
		// A null description makes GenericRowAdapter hide the description line.
		this(icon, text, null);
	}

	public IconRow(int icon, String text, String description)
	{
		this.icon = icon;
		this.text = text;
		this.description = description;
	}
}
