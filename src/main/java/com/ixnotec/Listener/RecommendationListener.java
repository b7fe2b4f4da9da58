package com.ixnotec.Listener;

import com.ixnotec.chat.Responses.RecommendationResponse;

/***
 * Called with the action of the business rule that matched an event.
 */
public interface RecommendationListener {

	public void onRecommendation(RecommendationResponse response);
}
