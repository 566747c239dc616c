/*
 * A singleton that builds each server request, attaches a completion callback and hands the
 * request to the shared AsyncTaskManager. A callback passes a successful response to a
 * ServerResponseHandler, then reports the raw response text, or null, to an optional caller
 * listener. Ending a session is deferred: endSession posts a message that fires after two seconds.
 * createSession, which most fetches call first, removes that message, so activity within the
 * window keeps the session open. release either frees the task manager at once or, if an
 * end-session message is still queued, leaves that to the handler.
 */
package com.w3i.offerwall.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.w3i.common.AsyncTaskManager;
import com.w3i.common.Log;
import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.common.Response;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.communication.requests.ActionTakenRequest;
import com.w3i.offerwall.communication.requests.CTAOfferClickRequest;
import com.w3i.offerwall.communication.requests.CreateSessionRequest;
import com.w3i.offerwall.communication.requests.EndSessionRequest;
import com.w3i.offerwall.communication.requests.GetCTAOffersRequest;
import com.w3i.offerwall.communication.requests.GetDeviceBalanceRequest;
import com.w3i.offerwall.communication.requests.GetFeaturedOfferRequest;
import com.w3i.offerwall.communication.requests.GetHistoryRequest;
import com.w3i.offerwall.communication.requests.GetQualifiedOffersRequest;
import com.w3i.offerwall.communication.requests.RedeemCurrencyRequest;
import com.w3i.offerwall.communication.requests.SaveOfferClickRequest;
import com.w3i.offerwall.interfaces.IServerRequestManager;
import com.w3i.offerwall.interfaces.IServerResponseHandler;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.manager.HistoryDownloadParams;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.OfferDownloadParams;

import java.util.ArrayList;

public class ServerRequestManager implements IServerRequestManager {
	
	private static ServerRequestManager instance = null;
	
	private OnTaskCompletedListener endSessionListener = null;
	
	private AsyncTaskManager asyncTaskManager = null;
	private IServerResponseHandler responseHandler = null;
	
	private boolean released = false;
	
	private static final long endSessionDelay = 2000L;
	
	private static final int MSG_END_SESSION = 1000;
	
	/**
	 * Takes the AsyncTaskManager singleton and builds one ServerResponseHandler, which every
	 * callback uses except the two CTA ones.
	 */
	private ServerRequestManager(){
		this.asyncTaskManager = AsyncTaskManager.getInstance();
		this.responseHandler = new ServerResponseHandler();
		
	}
	
	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized ServerRequestManager getInstance(){
		if(instance == null){
			instance = new ServerRequestManager();
		}
		
		return instance;
	}
	
	/**
	 * A Handler built with no Looper argument attaches to the Looper of the thread that calls
	 * getInstance when no instance exists, so handleMessage runs on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			try{
				// Only MSG_END_SESSION is handled; other message codes are ignored.
				switch(msg.what){
					case MSG_END_SESSION:
						
						// Reached only when the delayed message was not removed by createSession
						// or by a later endSession.
						EndSessionRequest request = new EndSessionRequest();
				        request.setListener(new OnRequestCompletedListener(){
				        	
				        	@Override
				        	public void requestCompleted(boolean succeded, Response response){
				        		try{
				        			
				        			if(succeded){
				        				// The shared responseHandler processes the end reply only
				        				// when the request succeeded.
				        				responseHandler.handleEndSession(response);
				        			}
				        			
				        		    // The listener is told even on failure, and is cleared so that
				        		    // a later endSession without a listener does not reuse it.
				        		    if(endSessionListener != null){
				        		    		endSessionListener.onTaskCompleted(response != null ? response.getResponse() : null);
				        		    		endSessionListener = null;
				        		    }
				        	
				        		}catch(Exception e){
				        			Log.d("ServerRequestManager: Unexpected exception caught while finalizing EndSession request.");
				                    e.printStackTrace();
				        		}
				        		
				        	}
				        	
				        });
			            
			            // Sent through the asyncTaskManager field, which release leaves in place
			            // while this message is queued.
			            asyncTaskManager.executeImmediate(request);
			            
			            // if the async manager was released
			            // while waiting to execute the end session request,
			            // need to release it now
			            if(released){
			            	asyncTaskManager.release();
			            	asyncTaskManager = null;
			            }
						
						break;
				}
			}catch(Exception e){
				Log.e("ServerRequestManager: Unexpected exception while ending session");
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void createSession(OnTaskCompletedListener listener){
		try{
			// Removes any queued end-session message, so an earlier endSession does not close the
			// session this request starts.
			this.handler.removeMessages(MSG_END_SESSION);
			
			final OnTaskCompletedListener finalListener = listener;
			
			CreateSessionRequest request = new CreateSessionRequest();
			request.setListener(new OnRequestCompletedListener(){
				
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						
						if(succeded){
							// handleCreateSession sees only successful responses; the caller's
							// listener gets the raw text or null in both cases.
							responseHandler.handleCreateSession(response);
						}
						
						if(finalListener != null){
							finalListener.onTaskCompleted(response == null ? null : response.getResponse());
						}
						
					}catch(Exception e){
						Log.d("ServerRequestManager: Unexpected exception caught while finalizing CreateSession request.");
	                    e.printStackTrace();
					}
				}
				
			});
			// Goes through AsyncTaskManager.getInstance() rather than the field, which release or
			// the handler may have set to null.
			AsyncTaskManager.getInstance().executeRequest(request);
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing CreateSession request.");
            e.printStackTrace();
		}
	}
	
	@Override
	public void createSession(){
		this.createSession(null);
	}
	
	/**
	 * offerDownloadParams goes to the request unchanged, and context is captured for the response
	 * handler.
	 */
	@Override
	public void getQualifiedOffers(final Context context, OfferDownloadParams offerDownloadParams, final ProcessCompleteListener listener){
		
		try{
		
			GetQualifiedOffersRequest request = new GetQualifiedOffersRequest();
			request.setDownloadParams(offerDownloadParams);
			request.setListener(new OnRequestCompletedListener(){
				
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						
						if(succeded){
							
							responseHandler.handleGetQualifiedOffers(response, context);
							// Expects a non-null listener: onSuccess and onFailure are called
							// without a check, and any exception here is only logged.
							listener.onSuccess();
						} else {
							listener.onFailure();
						}
						
					}catch(Exception e){
						Log.d("ServerRequestManager: Unexpected exception caught while finalizing GetQualifiedOffers request.");
	                    e.printStackTrace();
					}
				}
				
			});
			// Called before the offers request is handed over; it also cancels a pending end
			// session.
			this.createSession();
			AsyncTaskManager.getInstance().executeRequest(request); 
		
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing GetQualifiedOffers request.");
            e.printStackTrace();
		}
	}
	
	@Override
	public void getFeaturedOffer(final Context context, OnTaskCompletedListener listener){
		
		try{
		
			final OnTaskCompletedListener finalListener = listener;
			
			GetFeaturedOfferRequest request = new GetFeaturedOfferRequest();
			request.setListener(new OnRequestCompletedListener(){
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						
						if(succeded){
							responseHandler.handleGetFeaturedOffer(response, context);
						}
						
						if(finalListener != null){
							finalListener.onTaskCompleted(response == null ? null : response.getResponse());
						}
						
					}catch(Exception e){
						Log.d("ServerRequestManager: Unexpected exception caught while finalizing GetFeaturedOffer request.");
	                    e.printStackTrace();
						
					}
				}
			});
			// As with the other fetches, createSession runs first and keeps a pending end session
			// from firing.
			this.createSession();
			AsyncTaskManager.getInstance().executeRequest(request);
			
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing GetFeaturedOffer request.");
	        e.printStackTrace();
		}
	}
	
	@Override
	public void getFeaturedOffer(Context context){
		this.getFeaturedOffer(context, null);
	}
		
	
	@Override
	public void saveOfferClick(Context context, OfferBasic offer, OnTaskCompletedListener listener){
		
		try{
			
			final OnTaskCompletedListener finalListener = listener;
			final Context finalContext = context;
			final OfferBasic finalOffer = offer;
			
			SaveOfferClickRequest request = new SaveOfferClickRequest();
			request.setOffer(offer);
			request.setListener(new OnRequestCompletedListener(){
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						// The offer's id is read only on this success path, so offer must be
						// non-null when a response arrives.
						if(succeded && response != null){
							responseHandler.handleSaveOfferClick(finalContext, response, finalOffer.getId());
						}
						
						if(finalListener != null){
							finalListener.onTaskCompleted(response == null ? null : response.getResponse());
						}
						
					}catch(Exception e){
						Log.d("ServerRequestManager: Unexpected exception caught while finalizing SaveOfferClick request.");
						e.printStackTrace();
					}
				}
			});
			this.createSession();
			AsyncTaskManager.getInstance().executeRequest(request);
			
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing SaveOfferClick request.");
			e.printStackTrace();
		}
		
	}

	@Override
	public void saveOfferClick(Context context, OfferBasic offer){
		this.saveOfferClick(context, offer, null);
	}
	
	@Override
	public void actionTaken(String actionURL, final Context context, OnTaskCompletedListener listener){
		try{
			
			final OnTaskCompletedListener finalListener = listener;
			
			ActionTakenRequest request = new ActionTakenRequest();
			request.setUrl(actionURL);
			request.setListener(new OnRequestCompletedListener(){
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						// A success with no body gives the listener an empty string, and a failure
						// gives null, so the two cases can be told apart.
						if(succeded){
							responseHandler.handleActionTaken(response, context);
							
							if(finalListener != null){
								finalListener.onTaskCompleted((response == null || response.getResponse() == null) ? "" : response.getResponse());
							}
							
						} else{
							if(finalListener != null){
								finalListener.onTaskCompleted(null);
							}
						}
					}catch(Exception e){
						Log.d("ServerRequestManager: Unexpected exception caught while finalizing ActionTaken request.");
						e.printStackTrace();
					}
				}
			});
			// There is no createSession here, so reporting an action neither starts a session nor
			// cancels a pending end.
			AsyncTaskManager.getInstance().executeRequest(request);
			
			
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing ActionTaken request.");
			e.printStackTrace();
		} 
		
	}
	
	@Override
	public void actionTaken(String actionURL, Context context){
		this.actionTaken(actionURL, context, null);
	}
	
	@Override
	public void endSession(){
		this.endSession(null);
	}
	
	@Override
	public void endSession(OnTaskCompletedListener listener){
		try{
			// A second call before the delay replaces the first listener, which is then never
			// called, and restarts the delay, so one end-session is sent.
			this.endSessionListener = listener;
			
			handler.removeMessages(MSG_END_SESSION);
			// Removing the message first keeps at most one end-session message queued.
			handler.sendEmptyMessageDelayed(MSG_END_SESSION, endSessionDelay);
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing EndSession request.");
            e.printStackTrace();
		}
	}
	
	@Override
	public void getDeviceBalance(final Context context, W3iListener currencyListener, OnTaskCompletedListener listener, boolean showMessages){ 
		
		try{
			final W3iListener finalCurrencyListener = currencyListener;
			final OnTaskCompletedListener finalListener = listener;
			final boolean finalShowMessages = showMessages;
			
			GetDeviceBalanceRequest request = new GetDeviceBalanceRequest();
			request.setListener(new OnRequestCompletedListener(){
			
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						
						// On failure, a W3iCurrencyListener gets onRedeem with an empty list; any
						// other W3iListener hears nothing from this path.
						if(succeded){
							// showMessages is only passed on to the handler and has no effect on
							// the failure path.
							responseHandler.handleGetDeviceBalance(response, context, finalCurrencyListener, finalShowMessages);
						} else if(finalCurrencyListener instanceof W3iCurrencyListener){
							((W3iCurrencyListener)finalCurrencyListener).onRedeem(new ArrayList<Balance>());
						}
						
						if(finalListener != null){
							finalListener.onTaskCompleted(response == null ? null : response.getResponse());
						}
					}catch(Exception e){
						Log.d("ServerRequestManager: Unexpected exception caught while finalizing GetDeviceBalance request.");
                        e.printStackTrace();
					}
				}
				
			});
			
			this.createSession();
			AsyncTaskManager.getInstance().executeRequest(request);
			
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing GetDeviceBalance request.");
	        e.printStackTrace();
		}
	}
	
	@Override
	public void getDeviceBalance(Context context, W3iListener currencyListener, boolean showMessages){
		this.getDeviceBalance(context, currencyListener, null, showMessages);
	}
	
	@Override
	public void redeemCurrency(final GetDeviceBalanceResponseData balance, final W3iListener currencyListener, final Context context, OnTaskCompletedListener listener, boolean showMessages){
		
		try{
			
			final OnTaskCompletedListener finalListener = listener;
			final boolean finalShowMessages = showMessages;
			
			RedeemCurrencyRequest request = new RedeemCurrencyRequest();
			// The earlier balance reply supplies the request's data and is passed again to the
			// handler on success.
			request.setDeviceBalance(balance);
			request.setListener(new OnRequestCompletedListener(){
				
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						
						// Failure reports an empty list to a W3iCurrencyListener, as in
						// getDeviceBalance.
						if(succeded){
							responseHandler.handleRedeemCurrency(response, context, currencyListener, balance, finalShowMessages);
						} else if(currencyListener instanceof W3iCurrencyListener){
							((W3iCurrencyListener)currencyListener).onRedeem(new ArrayList<Balance>());
						}
						
						if(finalListener != null){
							finalListener.onTaskCompleted(response == null ? null : response.getResponse());
						}
					}catch(Exception e){
						Log.d("ServerRequestManager: Unexpected exception caught while finalizing RedeemCurrency request.");
	                    e.printStackTrace();
					}
				}
			});
			// Like actionTaken, this does not call createSession.
			AsyncTaskManager.getInstance().executeRequest(request);
			
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing RedeemCurrency request.");
	        e.printStackTrace();
		}
	}
	
	@Override
	public void redeemCurrency(final GetDeviceBalanceResponseData balance, final W3iListener currencyListener, final Context context, boolean showMessages){
		this.redeemCurrency(balance, currencyListener, context, null, showMessages);
	}
	
	@Override
	public void getHistory(final Context context, OnTaskCompletedListener listener){
		try{
			
			final OnTaskCompletedListener finalListener = listener;
			
			GetHistoryRequest request = new GetHistoryRequest();
			// The parameters are read from the HistoryManager singleton at call time, not supplied
			// by the caller.
			final HistoryDownloadParams historyDownloadParams = HistoryManager.getInstance().getDownloadParams();
			request.setParams(historyDownloadParams);
			request.setListener(new OnRequestCompletedListener(){
				
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						
						if(succeded){
							responseHandler.handleGetHistory(response);
						}
					
						if(finalListener != null){
							finalListener.onTaskCompleted(response == null ? null : response.getResponse());
						}
						
					}catch(Exception e){
						Log.d("ServerRequestManager: Unexpected exception caught while finalizing GetHistory request.");
	                    e.printStackTrace();
					}
					
					
				}
				
			});
			this.createSession();
			AsyncTaskManager.getInstance().executeRequest(request); 
		
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while executing GetHistory request.");
            e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the CTA offers tied to offerId; no session is opened or kept alive for it.
	 */
	public void getCTAOffers(long offerId, final OnGetCTAOffersCompletedListener listener){
		try{
			
			GetCTAOffersRequest request = new GetCTAOffersRequest();
			request.setOfferId(offerId);
			request.setListener(new OnRequestCompletedListener(){
				@Override
				public void requestCompleted(boolean succeded, Response response){
					try{
						
						if(succeded){
							// A new ServerResponseHandler handles this reply instead of the shared
							// field. On success, the listener is handed to handleGetCTAOffers and
							// is not called here.
							new ServerResponseHandler().handleGetCTAOffers(response, listener);
						}else{
							if(listener != null){
								// Failure reports false and null; a null listener hears nothing.
								listener.onCompletion(false, null);
							}
						}
						
					}catch(Exception e){
						Log.d("ServerRequestManager.getCTAOffers: Unexpected exception caught in getCTAOffers() OnRequestCompletedListener.");
						e.printStackTrace();
					}
				}
			});
			AsyncTaskManager.getInstance().executeRequest(request);
			
		}catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught in getCTAOffers().");
			e.printStackTrace();
		} 
	}
	
	/**
	 * Unlike the other requests, this has no try/catch; a null listener hears nothing.
	 */
	public void ctaOfferClick(CTAOffer offer, final OnTaskCompletedListener listener){
		    
		// As in getCTAOffers, a new ServerResponseHandler handles success and receives the
		// listener.
		CTAOfferClickRequest request = new CTAOfferClickRequest();
		request.setCTAOffer(offer);
		request.setListener(new OnRequestCompletedListener(){
			@Override
			public void requestCompleted(boolean succeded, Response response){
			
				if(succeded){
					new ServerResponseHandler().handleCTAOfferClick(response, listener);
				}else if(listener != null){
					listener.onTaskCompleted(null);
				}
			}
		});
		// An exception thrown while building or handing over the request reaches the caller.
		AsyncTaskManager.getInstance().executeRequest(request);
	}
	
	@Override
	public void executePendingRequests(){
		
		// initiate all pending requests
		AsyncTaskManager.getInstance().executeTasks();
		
	}
	
	@Override
	public void release(){
		
		try{
		
			// Set first, so that if the handler fires later it knows to release the task manager.
			this.released = true;
			
			// If an end session is still queued, the handler releases the task manager after
			// sending it; otherwise the task manager is freed now.
			if(!this.handler.hasMessages(MSG_END_SESSION)){
				this.asyncTaskManager.release();
				this.asyncTaskManager = null;
			}
		
			// The next getInstance call builds a new manager, while a queued end session still
			// runs on this one.
			instance = null;
			
		} catch(Exception e){
			Log.d("ServerRequestManager: Unexpected exception caught while releasing the manager.");
			e.printStackTrace();
		}
	}

}
