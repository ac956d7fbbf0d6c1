/*
 * Binds an IconRow array to the iconrow layout for a ListView. getCount guards a null array, so
 * getItem and getView are only reached for rows that exist.
 */
package omis.snooker.pool3d.Settings;

import omis.snooker.pool3d.R;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows IconRow i as list row i: icon, title and, when present, the description. A null array
 * gives an empty list; a null typeface keeps the default font.
 */
public class GenericRowAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final IconRow[] rows;
	private final Typeface typeface;

	public GenericRowAdapter(Context ctx, IconRow[] rows, Typeface typeface)
	{
		this.inflater = LayoutInflater.from(ctx);
		this.rows = rows;
		this.typeface = typeface;
	}

	public int getCount() { return rows == null ? 0 : rows.length; }

	public Object getItem(int position) { return rows[position]; }

	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view keeps the icon, text and visibility of the row it showed before, so
		// every field below is set again on every call.
		View v = convertView != null ? convertView : inflater.inflate(R.layout.iconrow, parent, false);
		IconRow row = rows[position];

		ImageView icon = (ImageView)v.findViewById(R.id.rowIcon);
		if(row.icon != -1)
		{
			icon.setImageResource(row.icon);
			icon.setVisibility(View.VISIBLE);
		}
		else
			icon.setVisibility(View.INVISIBLE);

		TextView text = (TextView)v.findViewById(R.id.rowText);
		text.setText(row.text);
		if(typeface != null)
			text.setTypeface(typeface);

		TextView desc = (TextView)v.findViewById(R.id.rowDesc);
		desc.setText(row.description);
		// GONE removes the description line entirely when there is none.
		desc.setVisibility(row.description == null ? View.GONE : View.VISIBLE);
		return v;
	}
}
