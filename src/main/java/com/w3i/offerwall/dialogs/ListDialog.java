/*
 * Fills the body of a CustomDialog with a scrolling list whose rows show an optional icon and a
 * line of text. Items are appended to an in-memory adapter list. The list view asks that adapter
 * for a row view for each position it shows; getView builds a ListRow when no recycled row is
 * given, then fills its icon and text from the item. The ids below tie each row's children to the
 * lookups in getView.
 */
package com.w3i.offerwall.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Implementation of {@link CustomDialog} with feature of adding elements, which are represented by icon and text
 * 
 * 
 */
public class ListDialog extends CustomDialog
{
	private CustomAdapter adapter = null;
	private Context context = null;
	private ListView list = null;

	/**
	 * Instance fields, not static; the inner adapter and row classes reach them through the
	 * enclosing dialog.
	 */
	public final int ID_LIST_ITEM = 10000;
	public final int ID_LIST_ITEM_ICON = 10001;
	public final int ID_LIST_ITEM_TEXT = 10002;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context to be associated with
	 */
	public ListDialog(Context context)
	{
		super(context);

		// ListRow instances are built later, in getView, and read this field for every view they
		// make, so it has to stay set for the dialog's life.
		this.context = context;

		createList(context);
	}

	private void createList(Context context)
	{
		list = new ListView(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		list.setLayoutParams(params);

		adapter = new CustomAdapter();

		list.setAdapter(adapter);

		this.setBody(list);
	}

	public CustomDialog getDialog()
	{
		return this;
	}

	/**
	 * Add single element to list
	 * 
	 * @param icon
	 * @param text
	 */
	public void addItem(Drawable icon, String text)
	{
		// While the dialog is hidden the item is only stored and the list reads the count when it
		// is laid out; once visible, notifyDataSetChanged makes the list redraw with the added
		// row.
		adapter.add(new CustomAdapterItem(icon, text));

		if (this.isVisible() == true)
		{
			adapter.notifyDataSetChanged();
		}
	}

	private class CustomAdapter extends BaseAdapter
	{
		private ArrayList<CustomAdapterItem> items = null;

		public CustomAdapter()
		{
			items = new ArrayList<CustomAdapterItem>();
		}

		public int getCount()
		{
			return items.size();
		}

		public void add(CustomAdapterItem item)
		{
			items.add(item);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused as they are; a null text clears the text the row showed before.
			View row = convertView;

			if (row == null)
			{
				row = new ListRow();
			}

			CustomAdapterItem item = items.get(position);

			TextView text = (TextView) row.findViewById(ID_LIST_ITEM_TEXT);
			ImageView icon = (ImageView) row.findViewById(ID_LIST_ITEM_ICON);

			if (item.icon != null)
			{
				icon.setImageDrawable(item.icon);
				icon.setVisibility(ImageView.VISIBLE);
			}
			else
			{
				// A null icon hides the image view entirely so the text moves to the row's left
				// edge; a recycled row keeps its old drawable in the hidden view.
				icon.setVisibility(ImageView.GONE);
			}

			if (item.text != null)
			{
				text.setText(item.text);
			}
			else
			{
				text.setText("");
			}

			return row;
		}

		public int getItemViewType(int position)
		{
			// getViewTypeCount is not overridden, so its default of 1 is kept and the one type is 0.
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, boxed as an Integer, not the stored item.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

	}

	private class CustomAdapterItem
	{
		private Drawable icon = null;
		private String text = null;

		public CustomAdapterItem(Drawable icon, String text)
		{
			this.icon = icon;
			this.text = text;
		}

	}

	/**
	 * Internal implementation of a single list row
	 * 
	 * 
	 */
	public class ListRow extends LinearLayout
	{
		public ListRow()
		{
			super(context);

			setLayoutParams();

			createIcon();
			// The icon is added first so it sits left of the text, which takes the remaining width
			// through its weight of 1.
			createText();
		}

		private void setLayoutParams()
		{
			this.setPadding(0, 10, 0, 10);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			this.setId(ID_LIST_ITEM);
		}

		private void createIcon()
		{
			ImageView icon = new ImageView(context);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			icon.setLayoutParams(params);

			icon.setId(ID_LIST_ITEM_ICON);

			this.addView(icon);
		}

		private void createText()
		{
			TextView text = new TextView(context);

			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

			text.setLayoutParams(params);

			text.setId(ID_LIST_ITEM_TEXT);

			this.addView(text);
		}
	}
}
