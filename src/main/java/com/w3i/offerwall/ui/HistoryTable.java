package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.w3i.common.Log;
import com.w3i.offerwall.business.GetOfferHistoryResponseData;
import com.w3i.offerwall.custom.views.ScrollingTextView;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.ItemManager;
import com.w3i.offerwall.util.Unbinder;

/**
 * A view showing the offers history.
 */
public class HistoryTable extends RelativeLayout {
	
	/**
	 * This is the control ID of this view.
	 */
	public final static int ID_MAIN_LAYOUT = 1000;
	
	/**
	 * This is the control ID of the scroll view.
	 */
	public static final int ID_SCROLL_VIEW = 100;
	
	/**
	 * This is the control ID of the header.
	 */
	public static final int ID_HEADER = 103;
	
	/**
	 * This is the control ID of the table.
	 */
	public static final int ID_TABLE = 104;
	
	/**
	 * This is the control ID of the title.
	 */
	public static final int ID_TITLE = 102;
	
	/**
	 * This is the control ID of the header's text.
	 */
	private static final int ID_HEADER_TEXT = 1031;
	
	/**
	 * This is the control ID of the header's separator.
	 */
	private static final int ID_HEADER_SEPARATOR = 1032;
	
	/**
	 * This is the control ID of the load more button.
	 */
	private static final int ID_LOADMORE_BUTTON = 1033;
	
	/**
	 * This is the color of the texts in the table.
	 */
	private static int historyTextColor = ThemeManager.getInstance().getColor(1005);
	
	/**
	 * This is the color of the texts in the header.
	 */
	private static int historyHeaderColumnTextColor = ThemeManager.getInstance().getColor(1006);
	
	/**
	 * This is the left margin of the row. 
	 */
	private static final int MARGIN_ROW_LEFT = 5;
	
	/**
	 * This is the right margin of the row. 
	 */
	private static final int MARGIN_ROW_RIGHT = 5;
	
	/**
	 * This is the title row of the table. 
	 */
	private TextView title = null; 
	
	/**
	 * This is the table itself. 
	 */
	private TableLayout table = null;
	
	/**
	 * This is the table's header.
	 */
	private HistoryHeader header = null;
	
	/**
	 * This is the scroller.
	 */
	private ScrollView scroller = null;
	
	/**
	 * This is the scroller container.
	 */
	private LinearLayout scrollContainer = null;
	
	/**
	 * This is the load more row.
	 */
	private LoadMore loadMore = null;
	
	/**
	 * This is the listener of the load more button.
	 */
	private OnClickListener loadMoreListener = null;
	
	/**
	 * This is the line's image of the row. 
	 */
	private Drawable devider = null;
	
	/**
	 * This is the background of the load more button.
	 */
	private Drawable loadMoreBackground = null;
	
	/**
	 * This is the height of the load more button.
	 */
	private ScreenDependendSize loadMoreHeight = new ScreenDependendSize(30, 30, 30, 30);
	
	/**
	 * This is the width of the load more button.
	 */
	private ScreenDependendSize loadMoreWidth = new ScreenDependendSize(100, 100, 100, 100);
	
	/**
	 * This is the height of the header.
	 */
	private ScreenDependendSize headerHeight = new ScreenDependendSize(25, 25, 25, 25);
	
	/**
	 * This is the top margin of the load more button.
	 */
	private ScreenDependendSize loadMoreTopMargin = new ScreenDependendSize(10, 10, 10, 10);
	
	/**
	 * Creates the history table view.
	 * 
	 * @param context The Android context.
	 */
	public HistoryTable(Context context, DeviceScreenSize screenSize) {
		super(context);
		
		// These sizes must be resolved before any child view is built, because LoadMore and
		// HeaderItem read their size fields while constructing their layouts.
		ScreenDependendSize.setScreensizes(screenSize, loadMoreHeight, 
				loadMoreWidth, headerHeight, loadMoreTopMargin);
		
		// Both drawables must be loaded before any rows exist, because SeparatorRow and LoadMore
		// read devider and loadMoreBackground when they are constructed.
		ImageService service = new ImageService();
		devider = service.getDrawableImage(context, "line.png");
		loadMoreBackground = service.getDrawableImage(getContext(), "load_more_btn.png");
		
		// The order matters: the title must exist before the scroll view, which is placed BELOW
		// ID_TITLE, and the scroll container must exist before createTable adds the table to it.
		setupLayout();
		createTitle(context);
		createScrollView(context);
		createTable(context);
	}
	
	/**
	 * Set the view's layout properties.
	 */
	private void setupLayout() {
		setId(ID_MAIN_LAYOUT);
		setBackgroundColor(Color.WHITE);
	}
	
	private void createTitle(Context context) {
		title = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		title.setTextSize(18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setText("History");
		title.setTextColor(historyHeaderColumnTextColor);
		title.setBackgroundColor(Color.parseColor("#f4f7f7"));
		title.setId(ID_TITLE);
		
		title.setLayoutParams(layoutParams);
		addView(title);
	}
	
	/**
	 * Creates the table scroller.
	 * 
	 * @param context The android application context.
	 */
	private void createScrollView(Context context) {
		scroller = new ScrollView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, ID_TITLE);
		scroller.setLayoutParams(layoutParams);
		scroller.setId(ID_SCROLL_VIEW);
		
		scrollContainer = new LinearLayout(context);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		// The weight sum of 100 is split between the table at 99.9 and the load more row at 0.1,
		// so the table takes nearly all the space and the button sits underneath it.
		scrollContainer.setWeightSum(100);
		scroller.addView(scrollContainer);
		addView(scroller);
	}
	
	/**
	 * Creates the list table.
	 * 
	 * @param context The android application context.
	 */
	private void createTable(Context context) {
		table = new TableLayout(context);
		// Column 0 holds the offer name, so it is the only column allowed to shrink when the text
		// is too long; the other columns keep their width and all columns share any extra width.
		table.setColumnShrinkable(0, true);
		table.setStretchAllColumns(true);
		table.setId(ID_TABLE);
		// The weight of 99.9 pairs with the 0.1 the load more row gets in loadHistory; together
		// they make up the container's weight sum of 100.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 99.9f);
		table.setLayoutParams(layoutParams);
		scrollContainer.addView(table);
	}
	
	/**
	 * This internal class represents the header row of the table. 
	 */
	public class HistoryHeader extends TableRow {
		
		/**
		 * This is the name column of the row.
		 */
		private HeaderItem name = null;
		
		/**
		 * This is the date column of the row.
		 */
		private HeaderItem date = null;
		
		/**
		 * This is the reward column of the row.
		 */
		private HeaderItem reward = null;
		
		/**
		 * This is the status column of the row.
		 */
		private HeaderItem status = null;
		
		/**
		 * This is the image of the line separateing the columns.
		 */
		private Drawable separatorImage = null;
		
		public HistoryHeader(Context context) {
			super(context);
			
			separatorImage = new ImageService().getDrawableImage(context, "menu_line.png");
			
			// The background matches the title colour, so the header reads as one band with the
			// title above it.
			setBackgroundColor(Color.parseColor("#f4f7f7"));
			createControls(context);
			addViews();
		}
		
		/**
		 * Creates the sub controls of the row. 
		 * 
		 * @param context The Android application context.
		 */
		private void createControls(Context context) {
			name = new HeaderItem(context);
			date = new HeaderItem(context);
			reward = new HeaderItem(context);
			status = new HeaderItem(context);
			
			name.setText("Name");
			date.setText("Date");
			reward.setText("Reward");
			status.setText("Status");
			
			// All four header columns get an equal weight of 1.0, so they share the row width
			// evenly.
			TableRow.LayoutParams nameLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
			nameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			name.setLayoutParams(nameLayoutParams);
			
			TableRow.LayoutParams dateLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 1.0f);
			dateLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			date.setLayoutParams(dateLayoutParams);
			
			TableRow.LayoutParams rewardLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 1.0f);
			rewardLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			reward.setLayoutParams(rewardLayoutParams);
			
			TableRow.LayoutParams statusLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 1.0f);
			statusLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			status.setLayoutParams(statusLayoutParams);
			
			// The last column needs no trailing divider. INVISIBLE rather than GONE keeps its
			// space, so the Status column stays the same width as the others.
			status.separator.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Adds the header columns to the view. 
		 */
		private void addViews() {
			addView(name);
			addView(date);
			addView(reward);
			addView(status);
		}
		
		/**
		 * This internal class represents a single column of the header of the table. 
		 */
		public class HeaderItem extends LinearLayout {
			
			/**
			 * This is the text view of the item.
			 */
			private TextView text = null;
			
			/**
			 * This is the separator image view.
			 */
			private ImageView separator = null;
			
			public HeaderItem(Context context) {
				super(context);
				createControls(context);
				setupControls();
				addViews();
			}
			
			/**
			 * Creates all the sub controls of the header item.
			 * 
			 * @param context The apps context used to create the controls.
			 */
			private void createControls(Context context) {
				text = new TextView(context);
				// Every HeaderItem reuses the same child IDs, so these IDs are unique only inside
				// one item and cannot be looked up from the whole table.
				text.setId(ID_HEADER_TEXT);
				separator = new ImageView(context);
				separator.setId(ID_HEADER_SEPARATOR);
			}
			
			private void setupControls() {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 1.0f);
				
				text.setLayoutParams(layoutParams);
				text.setTypeface(Typeface.DEFAULT_BOLD);
				text.setTextSize(14.0f);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setTextColor(historyHeaderColumnTextColor);
				text.setId(ID_HEADER_TEXT);
				
				// The divider is as tall as the screen-dependent header height, for example 25 on
				// every screen size with the current values.
				LinearLayout.LayoutParams separatorLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						headerHeight.size);
				separatorLayout.setMargins(3, 0, 3, 0);
				separator.setLayoutParams(separatorLayout);
				separator.setBackgroundDrawable(separatorImage);
				separator.setId(ID_HEADER_SEPARATOR);
			}
			
			private void addViews() {
				addView(text);
				addView(separator);
			}
			
			/**
			 * text is cleared by release(), so this call does nothing after the item has been
			 * released instead of failing.
			 */
			public void setText(String text) {
				if(this.text != null)
					this.text.setText(text);
			}
			
			/**
			 * Release all resources of the header item.
			 */
			public void release() {
				// The views are dropped and the divider background is detached so the item no
				// longer holds the shared image; any failure is logged and swallowed.
				try {
					text = null;
					if(separator != null) {
						separator.setBackgroundDrawable(null);
						separator = null;
					}
					removeAllViews();
				} catch(Exception ex) {
					Log.d("HistoryTable: Unexpected exception caught in HeaderItem.release().");
					ex.printStackTrace();
				}
			}
		}
		
		/**
		 * Release all resources of the header.
		 */
		public void release() {
			// Each column is released and then cleared, so calling this a second time skips the
			// work already done.
			try {
				if(name != null) {
					name.release();
					name = null;
				}
				if(date != null) {
					date.release();
					date = null;
				}
				if(reward != null) {
					reward.release();
					reward = null;
				}
				if(status != null) {
					status.release();
					status = null;
				}
				separatorImage = null;
				removeAllViews();
			} catch(Exception ex) {
				Log.d("HistoryTable: Unexpected exception caught in HistoryHeader.release().");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * This internal class represents a table row. 
	 */
	private class HistoryTableRow extends TableRow {
		
		/**
		 * This is the name column of the row.
		 */
		private TextView name = null;
		
		/**
		 * This is the date column of the row.
		 */
		private TextView date = null;
		
		/**
		 * This is the reward column of the row.
		 */
		private TextView reward = null;
		
		/**
		 * This is the status column of the row.
		 */
		private TextView status = null;
		
		private HistoryTableRow(Context context) {
			super(context);
			// A padding of 5 above and below each data row leaves a gap between the text and the
			// separator rows.
			setPadding(0, 5, 0, 5);
			createViews(context);
			setupViews();
			addViews();
		}
		
		/**
		 * Creates all the table rows sub view.
		 * 
		 * @param context The Android context needed to create the views.
		 */
		private void createViews(Context context) {
			// Only the name cell scrolls, because it is the one column whose text can outgrow the
			// space it gets.
			name = new ScrollingTextView(context);
			date = new TextView(context);
			reward = new TextView(context);
			status = new TextView(context);
		}
		
		/**
		 * Set the properties of all the sub views.
		 */
		private void setupViews() {
			// One LayoutParams instance is shared by all four cells, so changing it for one cell
			// changes all of them.
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, 
					LayoutParams.FILL_PARENT);
			layoutParams.setMargins(MARGIN_ROW_LEFT, 0, MARGIN_ROW_RIGHT, 0);
			name.setLayoutParams(layoutParams);
			date.setLayoutParams(layoutParams);
			reward.setLayoutParams(layoutParams);
			status.setLayoutParams(layoutParams);
			
			name.setTextSize(11);
			date.setTextSize(11);
			reward.setTextSize(11);
			status.setTextSize(11);
			
			name.setTextColor(historyTextColor);
			date.setTextColor(historyTextColor);
			reward.setTextColor(historyTextColor);
			status.setTextColor(historyTextColor);
			
			name.setGravity(Gravity.LEFT);
			date.setGravity(Gravity.LEFT);
			reward.setGravity(Gravity.LEFT);
			// Status is right-aligned so it lines up with the right edge of the table, while the
			// other cells stay left-aligned.
			status.setGravity(Gravity.RIGHT);
		}
		
		/**
		 * Add the sub views to the main row view. 
		 */
		private void addViews() {
			addView(name);
			addView(date);
			addView(reward);
			addView(status);
		}
		
		/**
		 * Set the specified text into the cells.
		 * 
		 * @param name The offer name.
		 * @param date The date.
		 * @param reward The reward amount.
		 * @param status The status string.
		 */
		public void setupRow(String name, String date, String reward, String status) {
			// All four cells must still exist here; the row must not be set up after release() has
			// cleared them.
			this.name.setText(name);
			this.date.setText(date);
			this.reward.setText(reward);
			this.status.setText(status);
		}
		
		/**
		 * Release all the rows sub resources.
		 */
		public void release() {
			try {
				name = null;
				date = null;
				status = null;
				reward = null;
				
				this.removeAllViews();
			} catch(Exception ex) {
				Log.d("HistoryTable: Unexpected exception caught in HistoryTableRow.release().");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * This internal class represents the load more row. 
	 */
	private class LoadMore extends RelativeLayout {
		
		/**
		 * This is the load more button image.
		 */
		private ImageView button = null;
		
		public LoadMore(Context context) {
			super(context);
			
			createControls(context);
			setViews();
		}
		
		/**
		 * Creates all the controls of the view. 
		 * 
		 * @param context The Android context.
		 */
		private void createControls(Context context) {
			button = new ImageView(context);
			button.setId(ID_LOADMORE_BUTTON);
			addView(button);
		}
		
		/**
		 * Set the controls view properties. 
		 */
		private void setViews() {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(loadMoreWidth.size, 
					loadMoreHeight.size);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.setMargins(0, loadMoreTopMargin.size, 0, 0);
			button.setLayoutParams(layoutParams);
			button.setBackgroundDrawable(loadMoreBackground);
			// The listener is attached here only if setOnLoadMore was called before this row was
			// created; a listener set later is passed on through setOnLoadMore.
			if(loadMoreListener != null)
				button.setOnClickListener(loadMoreListener);
		}
		
		/**
		 * Release all sub resources of the view. 
		 */
		public void release() {
			if(button != null) {
				button.setBackgroundDrawable(null);
				button.setOnClickListener(null);
				button = null;
			}
			removeAllViews();
		}
		
		/**
		 * Setup the load more click listener.
		 * 
		 * @param listener The listener instance.
		 */
		public void setOnLoadMore(OnClickListener listener) {
			// button must still be set, so this is valid only before release().
			button.setOnClickListener(listener);
		}
	}
	
	/**
	 * This class represents the devider row. 
	 */
	public class SeparatorRow extends TableRow {
		
		/**
		 * This is the separator image itself.
		 */
		private ImageView separator = null;
		
		public SeparatorRow(Context context) {
			super(context);
			
			setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			createSeparator(context);
		}
		
		/**
		 * Create the separator image and set the properties. 
		 * 
		 * @param context The Android context.
		 */
		private void createSeparator(Context context) {
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			separator = new ImageView(context);
			// The span of 4 stretches the line across the four data columns.
			layoutParams.span = 4;
			separator.setLayoutParams(layoutParams);
			separator.setBackgroundDrawable(devider);
			addView(separator);
		}
		
		/**
		 * Release all sub resources of the view. 
		 */
		public void release() {
			try {
				if(separator != null) {
					separator.setBackgroundDrawable(null);
					separator = null;
				}
				this.removeAllViews();
			} catch(Exception ex) {
				Log.d("HistoryTable: Unexpected exception caught in SeparatorRow.release().");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Add a new row to the list.
	 * 
	 * <p>
	 * 		The added row is always added at the end of the table.
	 * </p>
	 * 
	 * @param name The name of the offer.
	 * @param date The date the offer was played.
	 * @param reward The reward string.
	 * @param status The status of the offer.
	 * 
	 * @return The created row.
	 */
	private HistoryTableRow addRow(String name, String date, String reward, String status) {
		try {
			// Each data row is followed by its own separator row, so the table's children go
			// header, row, separator, row, separator and so on.
			HistoryTableRow result = new HistoryTableRow(table.getContext());
			result.setupRow(name, date, reward, status);
			table.addView(result);
			
			SeparatorRow deviderRow = new SeparatorRow(table.getContext());
			table.addView(deviderRow);
			return result;
		} catch(Exception ex) {
			Log.d("HistoryTable: Unexpected exception caught in addRow().");
			ex.printStackTrace();
		}
		// null means the row could not be added; the failure has already been logged.
		return null;
	}
	
	/**
	 * Set the history list the table should show.
	 * 
	 * @param historyList The full list of history items.
	 */
	public void loadHistory(ItemManager<GetOfferHistoryResponseData> historyList) {
		try {
			if(table != null) {
				// Old rows and any load more row are released first, so calling this again
				// replaces the whole table instead of appending to it.
				releaseTable();
				
				HistoryHeader header = new HistoryHeader(table.getContext());
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				header.setLayoutParams(layoutParams);
				// The header is always the first child, and it is added even when the list is
				// empty.
				table.addView(header);
				
				for(GetOfferHistoryResponseData item : historyList.getItems()) {
					// The reward cell joins the amount and the currency name with a space; for
					// example an amount of 50 with the name Coins shows "50 Coins".
					addRow(item.getDisplayName(), HistoryManager.calculateDate(item.getClickDate()), 
							item.getDevicePayoutCurrency().getAmount() + " " + item.getDevicePayoutCurrency().getDisplayName(), 
							item.getDisplayStatus());
				}
				
				// The load more row is added only when the manager reports more items. It goes
				// into the scroll container after the table, so it always appears below the last
				// row.
				if(historyList.hasMore()) {
					Log.d("HistoryTable.loadHistory(): HistoryList has more.");
					loadMore = new LoadMore(getContext());
					LinearLayout.LayoutParams loadMoreLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.1f);
					loadMore.setLayoutParams(loadMoreLayout);
					scrollContainer.addView(loadMore);
				} else {
					Log.d("HistoryTable.loadHistory(): HistoryList doesn't have more.");
				}
			}
		} catch(Exception ex) {
			Log.d("HistoryTable: Unexpected exception caught in loadHistory().");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Setup the on load more click listener.
	 * 
	 * @param listener The load more listener.
	 */
	public void setOnLoadMore(OnClickListener listener) {
		// The listener is stored so that a LoadMore row created by a later loadHistory can pick it
		// up; if a row already exists, it is updated now.
		loadMoreListener = listener;
		if(loadMore != null)
			loadMore.setOnLoadMore(listener);
	}
	
	/**
	 * Release all the resources held by the control.
	 */
	public void release() {
		try {
			devider = null;
			loadMoreBackground = null;
			title = null;
			if(table != null) {
				releaseTable();
				table = null;
			}
			if(header != null) {
				header.release();
				header = null;
			}
			if(scroller != null) {
				scroller.removeAllViews();
				scroller = null;
			}
			removeAllViews();
		} catch(Exception ex) {
			Log.d("HistoryTable: Unexpected exception caught in release().");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Release all resources hold by the table.
	 */
	private void releaseTable() {
		try {
			if(table != null) {
				// Each child is released according to its own type before the table removes them
				// all, so every row lets go of its views and drawables.
				for(int i = 0; i < table.getChildCount(); i++) {
					View child = table.getChildAt(i);
					if(child instanceof HistoryTableRow) {
						HistoryTableRow r = (HistoryTableRow)child;
						r.release();
						Unbinder.unbindReferences(r);
					} else if(child instanceof HistoryHeader) {
						HistoryHeader h = (HistoryHeader)child;
						h.release();
						Unbinder.unbindReferences(h);
					} else if(child instanceof SeparatorRow) {
						SeparatorRow s = (SeparatorRow)child;
						s.release();
						Unbinder.unbindReferences(s);
					}
				}
				// The load more row lives in scrollContainer, not in the table, so it has to be
				// removed from there separately.
				if(loadMore != null) {
					loadMore.release();
					scrollContainer.removeView(loadMore);
					loadMore = null;
				}
				table.removeAllViews();
			}
		} catch(Exception ex) {
			Log.d("HistoryTable: Unexpected exception caught in releaseTable().");
			ex.printStackTrace();
		}
	}
}
