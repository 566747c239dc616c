/*
 * Draws a centred horizontal row of indicator items and highlights the selected one. Each add call
 * builds one image item: a small default dot, a supplied drawable, or a dot that may grow into a
 * downloaded icon. The item's tag records its kind, and selectChild and deselectChild read that
 * tag to swap the dot image and change alpha. setSelected, addItem and removeItem share
 * selectedIndex, so a selection can be set before its item exists and stays with its item when
 * others are removed. The row stays hidden until the first item is added.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.w3i.common.Log;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.manager.ImageDownloadManager;
import com.w3i.offerwall.manager.ImageService;

public class ViewFlingerScroller extends LinearLayout {
	/**
	 * Stored as each item's tag. Only DEFAULT items swap between the selected and unselected dot
	 * images, while DRAWABLE and URL items keep their picture and change only alpha.
	 */
	private enum ITEM_ICON_TYPE {
		DEFAULT, DRAWABLE, URL, INVALID
	}

	private static int ITEM_SIZE_DRAWABLE =24;
	private static int ITEM_SIZE_DEFAULT = 10;
	/**
	 * Alpha values use the 0 to 255 scale of ImageView.setAlpha(int), so unselected items draw at
	 * 96/255, about 38% opacity.
	 */
	private static int ITEM_ALPHA_SELECTED = 255;
	private static int ITEM_ALPHA_UNSELECTED = 96;


	private Drawable selected;
	private Drawable unselected;
	/**
	 * -1 means nothing is selected. A value set early may be beyond the current child count.
	 */
	private int selectedIndex = -1;
	private boolean noItems = true;

	public ViewFlingerScroller(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		selected = new ImageService().getDrawableImage(ctx, "cta_dot-active@2x.png");
		unselected = new ImageService().getDrawableImage(ctx, "cta_dot-inactive@2x.png");
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	private void createScrollItem(Context context, Drawable img, String url) {
		try {
			CustomImageView v = new CustomImageView(context);
			ITEM_ICON_TYPE type = ITEM_ICON_TYPE.INVALID;
			LayoutParams lp = null;

			// no image and no URL-- just use default
			if ((img == null) && (url == null)) {
				v.setImageDrawable(unselected);
				type = ITEM_ICON_TYPE.DEFAULT;
				lp = new LayoutParams(ITEM_SIZE_DEFAULT, ITEM_SIZE_DEFAULT);
			} else if (img != null) {
				v.setImageDrawable(img);
				type = ITEM_ICON_TYPE.DRAWABLE;
				lp = new LayoutParams(ITEM_SIZE_DRAWABLE, ITEM_SIZE_DRAWABLE);
			} else {
				v.setImageDrawable(unselected);

				// The item starts as a 10-pixel DEFAULT dot. Only a successful download resizes it
				// to 24 pixels and retags it URL, after which selection stops swapping its image.
				// If the download fails, it stays a default dot.
				v.setImageFromInternet(url, new ImageDownloadManager.OnDownloadComplete() {

					@Override
					public void downloadComplete(View view, boolean downloadSuccess) {
						if (downloadSuccess) {
							LayoutParams lp = new LayoutParams(ITEM_SIZE_DRAWABLE, ITEM_SIZE_DRAWABLE);
							lp.setMargins(5, 0, 5, 0);
							// The new params replace the old ones, so the 5-pixel side margins
							// must be set again.
							view.setLayoutParams(lp);
							view.setTag(ITEM_ICON_TYPE.URL);
						} 
					}

				});
				type = ITEM_ICON_TYPE.DEFAULT;
				lp = new LayoutParams(ITEM_SIZE_DEFAULT, ITEM_SIZE_DEFAULT);
			}
			v.setTag(type);
			v.setAlpha(ITEM_ALPHA_UNSELECTED);
			lp.setMargins(5, 0, 5, 0);
			v.setLayoutParams(lp);

			addView(v);

			setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in createScrollItem()");
			ex.printStackTrace();
		}
	}

	public void addItem() {
		addItem(null, null);
	}
	
	public void addItem(Drawable img) {
		addItem(img, null);
	}

	public void addItem(String url) {
		addItem(null, url);
	}

	private void addItem(Drawable img, String url) {
		try {
			createScrollItem(getContext(), img, url);
			// setSelected may run before any child exists; it stores the index, and the first
			// added item applies it if in range, or a later item when it is added at that index.
			if (noItems) {
				// we have our first item in and have a value for index selected
				if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
					selectChild(selectedIndex);
				}
				noItems = false;
			} else if (selectedIndex == getChildCount() - 1) {
				selectChild(selectedIndex);
			}
		} catch (Exception ex) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in addItem()");
			ex.printStackTrace();
		}
	}

	public void addItems(int number) {
		try {
			for (int i = 0; i < number; i++) {
				addItem();
			}
		} catch (Exception ex) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in addItem(int)");
			ex.printStackTrace();
		}
	}

	public void setSelected(int index) {
		try {
			// The new item is highlighted before the old one is dimmed. An index out of range is
			// still stored and applied later by addItem.
			if (index != selectedIndex) {
				if (index >= 0 && index < getChildCount()) {
					selectChild(index);
				}
				if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
					deselectChild(selectedIndex);
				}
				selectedIndex = index;
			}

		} catch (Exception ex) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in setSelected()");
			ex.printStackTrace();
		}
	}

	private void selectChild(int index) {
		try {
			try {
				ImageView v = (ImageView) getChildAt(index);
				Object o = v.getTag();
				if (o != null && o instanceof ITEM_ICON_TYPE) {
					switch ((ITEM_ICON_TYPE) o) {
					case DEFAULT:
						v.setImageDrawable(selected);
						break;
					case DRAWABLE:
						// no change
						break;
					case URL:
						// no change
						break;
					}
				}
				// Alpha changes for every ImageView child, whatever its tag.
				v.setAlpha(ITEM_ALPHA_SELECTED);
			} catch (ClassCastException ccex) {
				// this is OK-- not an ImageView so just return
			}
			
		} catch (Exception ex) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in selectChild()");
			ex.printStackTrace();
		}
	}

	private void deselectChild(int index) {
		try {
			try {
				ImageView v = (ImageView) getChildAt(index);
				Object o = v.getTag();
				if (o != null && o instanceof ITEM_ICON_TYPE) {
					switch ((ITEM_ICON_TYPE) o) {
					case DEFAULT:
						v.setImageDrawable(unselected);
						break;
					case DRAWABLE:
						// no change
						break;
					case URL:
						// no change
						break;
					}
				}
				v.setAlpha(ITEM_ALPHA_UNSELECTED);
			} catch (ClassCastException ccex) {
				// this is OK-- not an ImageView so just return
			}
			
		} catch (Exception ex) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in deselectChild()");
			ex.printStackTrace();
		}
	}

	/**
	 * The stored index follows its item as later children shift; removing the selected item
	 * clears the selection.
	 */
	public void removeItem(int index) {
		try {
			removeView(getChildAt(index));
			// Example: with item 3 selected, removing item 1 shifts it to position 2, so
			// selectedIndex becomes 2. Removing item 5 leaves it at 3.
			if (index < selectedIndex) {
				selectedIndex--;
			} else if (index == selectedIndex) {
				selectedIndex = -1;
			}
		} catch (Exception ex) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in removeItem()");
			ex.printStackTrace();
		}
	}
}
