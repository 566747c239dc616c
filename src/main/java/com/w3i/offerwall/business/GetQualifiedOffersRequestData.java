package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * The GetQualifiedOffers request data.
 *
 */
public class GetQualifiedOffersRequestData {

	
	/**
	 * Serialized by Gson under the annotated keys.
	 */
	@SerializedName("Session")
	private Session session;
	
	@SerializedName("GetQualifiedOffersInputs")
	private GetQualifiedOffersInputs getQualifiedOffersInputs;

	public Session getSession() {
		return session;
	}
	
	/**
	 * set the session for the request
	 * @param session
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	
	/**
	 * constructs the instance of inner class GetQualifiedOffersInputs
	 */
	public GetQualifiedOffersRequestData(){
		// Created up front so setGetQualifiedOffersInputs can always write into it.
		getQualifiedOffersInputs = new GetQualifiedOffersInputs();
	}
	
	/**
	 * set the parameters of GetQualifiedOffersInputs
	 * @param offerIndexStart
	 * @param offerIndexStop
	 * @param sortColumn
	 * @param sortDirection
	 */
	public void setGetQualifiedOffersInputs(int offerIndexStart, int offerIndexStop, int sortColumn, int sortDirection){
		// All four values are set together; Integer fields left unset would be omitted from the
		// JSON.
		getQualifiedOffersInputs.setOfferIndexStart(offerIndexStart);
		getQualifiedOffersInputs.setOfferIndexStop(offerIndexStop);
		getQualifiedOffersInputs.setSortColumn(sortColumn);
		getQualifiedOffersInputs.setSortDirection(sortDirection);
	}
	
	/**
	 * Inner class to hold the fields of the QualifiedOffer subtree
	 *
	 */
	private class GetQualifiedOffersInputs {
		
		@SerializedName("OfferIndexStart")
		private Integer offerIndexStart;
		
		@SerializedName("OfferIndexStop")
		private Integer offerIndexStop;
		
		@SerializedName("SortColumn")
		private Integer sortColumn;
		
		@SerializedName("SortDirection")
		private Integer sortDirection;
		
		public void setOfferIndexStart(Integer offerIndexStart) {
			this.offerIndexStart = offerIndexStart;
		}

		public void setOfferIndexStop(Integer offerIndexStop) {
			this.offerIndexStop = offerIndexStop;
		}

		public void setSortColumn(Integer sortColumn) {
			this.sortColumn = sortColumn;
		}

		public void setSortDirection(Integer sortDirection) {
			this.sortDirection = sortDirection;
		}
	}
}
