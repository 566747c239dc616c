/*
 * Shows the CTA dialog's offer pages in a ViewFlinger with a ViewFlingerScroller indicator below
 * it, and keeps the indicator's items and selection in step as offers are added, removed or
 * flipped. showProgress posts its work to the view's queue. There a progress page is built once,
 * appended to the flinger and locked in place. Hiding it either flips to the other page and
 * relocks, or removes the progress page when more pages remain. Starting progress sets a flag that
 * makes the next added offer fade in.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.egoclean.android.widget.flinger.ViewFlinger;
import com.w3i.common.Log;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.manager.ImageService;

/**
 * This class contains the ViewFlinger for the CTA Dialog which holds each offer's layout
 * 
 */
public class CTADialogBody extends RelativeLayout {
	private ViewFlinger flipper;
	private ViewFlingerScroller scroller;	
	
	/**
	 * View ids let the RelativeLayout rules in setViewLayouts refer to the flinger, as the BELOW
	 * rule does.
	 */
	public static final int ID_VIEW_FLIPPER = 1025;
	public static final int ID_AWARD = 1026;
	public static final int ID_SCROLLER = 1027;
	public static final int ID_AWARD_LAYOUT = 1028;
	public static final int ID_AWARD_PROGRESS = 1029;
	/**
	 * Width and height in pixels of the progress spinner shown as a flinger page.
	 */
	public static final int SIZE_OFFER_PROGRESS = 100;
	public static final int SIZE_AWARD_PROGRESS = 20;
	
	
	private LinearLayout progressLayout; 
	private ProgressBar progressBar;
	/**
	 * Set by startProgress and cleared by the next addOffer, so only one offer fades in per
	 * loading cycle.
	 */
	private boolean animateOffer = false;
	/**
	 * True while progressLayout is a child of the flinger; it keeps startProgress from adding the
	 * page twice.
	 */
	private boolean progressInFlinger = false;
	
	/**
	 * Initiate the class variables and views
	 * @param context
	 */
	public CTADialogBody(Context context){
		super(context);
		// Order matters: createViews must run before the two setters below, because both
		// dereference flipper and scroller.
		init(context);
		createViews(context);
		setViewAttributes();
		setViewLayouts();
	}
	
	/**
	 * Initialize class variables
	 * @param context
	 */
	private void init(Context context){
	}
	
	/**
	 * Create the underlying views
	 * @param context
	 */
	private void createViews(Context context){
		flipper = new ViewFlinger(context, null);
		scroller = new ViewFlingerScroller(context);
		
		flipper.setId(ID_VIEW_FLIPPER);
		
		scroller.setId(ID_SCROLLER);
		addView(flipper);
		addView(scroller);
		
	}
	
	/**
	 * Set the relative layout attributes for views contained within this layout
	 */
	private void setViewAttributes(){
		
		scroller.setSelected(0);
		flipper.setBackgroundDrawable(new ImageService().getDrawableImage(getContext(), "cta_offer_bg_x2.png"));
		
		flipper.setOnScreenChangeListener(new ViewFlinger.OnScreenChangeListener() {
            // Updating the indicator as the flip starts, rather than after it settles, moves the
            // highlight along with the gesture.
            public void onScreenChanging(View newScreen, int newScreenIndex) {
                scroller.setSelected(newScreenIndex);
            }
            
            public void onScreenChanged(View newScreen, int newScreenIndex) {
               }
		});
	}
	
	/**
	 * Set the relative layout parameters for views contained within this layout
	 */
	private void setViewLayouts(){
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		flipper.setLayoutParams(params);
		// With WRAP_CONTENT height, the minimum of 150 keeps the flinger from collapsing while it
		// has no pages.
		flipper.setMinimumHeight(150);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, ID_VIEW_FLIPPER);
		params.setMargins(10, 10, 10, 0);
		scroller.setLayoutParams(params);		
	}
	
	public void addOffer(View view){
		try{
			if(flipper != null){
				flipper.addView(view);
				scroller.addItem();
				// Only the first page triggers a selection, so the indicator gets a highlight when
				// it goes from empty to one item.
				if(flipper.getChildCount() ==1){
					scroller.setSelected(0);
				}
			}
			if(animateOffer){
				animateOffer = false;
				// The cast needs a ViewGroup; any other view throws, and the exception is logged
				// below. The fade is a layout animation, so it applies to the view's children.
				setFadeInAnimation((ViewGroup)view);
			}
		}catch(Exception e){
			Log.e("CTADialogBody: Unexpected exception caught in addOffer()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Create the progress view to give user the feeling of the app loading
	 */
	private void createProgress(OnClickListener listener){
		progressLayout = new LinearLayout(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		progressLayout.setLayoutParams(params);
		progressLayout.setPadding(0, 25, 0, 25);
		progressLayout.setGravity(Gravity.CENTER);
		
		progressBar = new ProgressBar(getContext());
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(SIZE_OFFER_PROGRESS,SIZE_OFFER_PROGRESS);
		progressBar.setLayoutParams(lparams);
		
		progressLayout.addView(progressBar);
		// The listener is bound only when the page is first built; later showProgress calls keep
		// the first listener.
		progressLayout.setOnClickListener(listener);
	}
	
	public void setSelected(int location){
		try{
			scroller.setSelected(location);
		}catch(Exception e){
			Log.e("CTADialogBody: Unexpected exception caught in setSelected()");
			e.printStackTrace();
		}
	}
	
	public void showProgress(final boolean show){
		showProgress(show,null);
	}
	
	public void showProgress(final boolean show, final OnClickListener listener){
		try{
			// View.post queues the work on the UI thread, so calls from other threads run there in
			// the order they were made.
			post(new Runnable(){
				public void run(){
					if(show){
						if(progressLayout == null){
							createProgress(listener);
						}
						startProgress();
					}else{
						if(progressLayout != null){
							stopProgress();
						}
					}
				}
			});
			
		}catch(Exception e){
			Log.e("CTADialogBody: Unexpected exception caught in showProgress()");
			e.printStackTrace();
		}
	}
	
	private void startProgress(){
		try{
			animateOffer = true;
			if(!progressInFlinger){
				progressInFlinger = true;
				flipper.addView(progressLayout);
			}
			// Jumps to the progress page, appended last unless an earlier load left it among the
			// offers. The page is then locked so the user cannot flip away while loading.
			flipper.snapToScreen(flipper.indexOfChild(progressLayout), true);
			//prevent user from flipping during load time
			flipper.lockCurrentScreen();
			scroller.setVisibility(View.INVISIBLE);
		}catch(Exception e){
			Log.e("CTADialogBody: Unexpected exception caught in startProgress().");
			e.printStackTrace();
		}
	}
	
	private void stopProgress(){
		try{
			// The fade-out is attached to the progress page now, but it starts only after the page
			// changes below.
			Animation anim = setFadeOutAnimation(progressLayout);
			flipper.unlockCurrentScreen();
			// Two or fewer children means the progress page plus at most one offer. The page is
			// then kept, and the flinger flips to the other index and relocks; for example,
			// children [offer, progress] at screen 1 snap to 0. With more children it returns to
			// the first page and removes the progress page.
			if(flipper.getChildCount()<=2){
				if(flipper.getCurrentScreen() == 0){
					flipper.snapToScreen(1, true);
				}else{
					flipper.snapToScreen(0, true);
				}
				flipper.lockCurrentScreen();
			}else{
				flipper.snapToScreen(0, true);
				progressInFlinger= false;
				flipper.removeView(progressLayout);
			}
			anim.startNow();
			scroller.setVisibility(View.VISIBLE);
		}catch(Exception e){
			Log.e("CTADialogBody: Unexpected exception caught in stopProgress().");
			e.printStackTrace();
		}
	}
	
	public void removeOffer(CTAOffer offer){
		try{
			// Indicator items stand for the offer pages alone, so the progress page is not counted.
			int item = 0;
			// item counts only offer pages before the match. For example, children [offer A,
			// progress, offer B] remove B at indicator item 1.
			for(int i=0; i<flipper.getChildCount(); i++){
				View v = flipper.getChildAt(i);
				if(v instanceof OfferLayout){
					OfferLayout pickedOffer = (OfferLayout)v;
					// Only the first match is removed.
					if(pickedOffer.getCTAOffer() == offer){
						flipper.removeView(pickedOffer);
						scroller.removeItem(item);
						break;
					}
					item++;
				}
			}
		}catch(Exception e){
			Log.e("CTADialogBody: Unexpected exception caught in removeOffer().");
			e.printStackTrace();
		}
	}
	
	private Animation setFadeInAnimation(ViewGroup v) {
    	try{
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			// Fades from transparent to opaque over 500 ms. The caller ignores the returned
			// animation; the layout animation runs when the children are next laid out.
			anim.setDuration(500);
			
			LayoutAnimationController alac = new LayoutAnimationController(anim);
			v.setLayoutAnimation(alac);
			return anim;
    	}catch (Exception e) {
    		Log.e("CTADialogBody: Unexpected exception caught in setAnimation()");
    		e.printStackTrace();
    	}
    	return null;
    }
    private Animation setFadeOutAnimation(ViewGroup v) {
    	try{
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			LayoutAnimationController alac = new LayoutAnimationController(anim);
			v.setLayoutAnimation(alac);
			return anim;
    	}catch (Exception e) {
    		Log.e("CTADialogBody: Unexpected exception caught in setAnimation()");
    		e.printStackTrace();
    	}
    	return null;
    }
}
