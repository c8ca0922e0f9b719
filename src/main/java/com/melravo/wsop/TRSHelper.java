/*
 * Bridges the OneReward rewards library to native code: setup creates the OneReward instance and
 * registers three callbacks, and each event the library raises becomes calls on the native
 * methods. setup must come before init and the pass-through methods, which use mOneReward without
 * a null check; only the two amount conversions return 0 when setup hasn't run. A received or
 * status-change event first reports the player's status figures, then makes one
 * updateActivePromotion call per promotion and one updateStatus call per configured status
 * bracket. The activity given to setup is kept for openPopup.
 */
package com.melravo.wsop;

import com.melvaren.ErrorCodes;
import com.melvaren.events.Event;
import com.melvaren.events.EventCallback;
import com.melvaren.one.reward.OneReward;
import com.melvaren.one.reward.models.OneRewardResponseModel;
import com.melvaren.one.reward.models.PromotionModel;
import com.melvaren.one.reward.models.StatusBracketModel;

import java.util.ArrayList;

import org.json.JSONException;

public class TRSHelper {
	private static final String TAG = "TRSHelper";
	private OneReward mOneReward = null;
	private GameAppActivity mGameAppActivity = null; //We need to store the activity to be able to show the popup e.g. trsHelper.openPopup()
	
	/**
	 * Implemented in native code; the Java side only calls these to pass results on.
	 */
	public native void 	onTotalRewardsEventReceived();
	public native void 	onTotalRewardsEventError(int errorCode, String error);
	public native void 	onOneRewardEventReceived(
			int statusId,
			int levelUpStatusPoints,
			boolean trEnabled,
			int statusPointsUntilStatusUp,
			int unreadMessageCount,
			int originalStatusId,
			int statusPoints);
	
	public native void 	onOneRewardStatusChanged(
			int statusId,
			int levelUpStatusPoints,
			boolean trEnabled,
			int statusPointsUntilStatusUp,
			int unreadMessageCount,
			int originalStatusId,
			int statusPoints);
	
	public native void 	onOneRewardEventError(int errorCode, String error);
	public native void 	onRewardPopupEventComplete();
	public native void 	onRewardPopupEventClose();
	public native void  updateActivePromotion(int activePromotionId, String activePromotionType, long activePromotionStartTime, long activePromotionEndTime, int activePromotionStatusBoostFactor, float activePromotionStatusPointMultiplier, long timestamp);
	public native void  updateStatus(int statusId, String statusLabel);
	
	/**
	 * Handles the three OneRewardEvent types registered in setup; received and statusChange differ
	 * only in which native method gets the status figures.
	 */
	private EventCallback mOnOneRewardData = new  EventCallback()  {
		@Override
		public void pass(Event e) {
			if (e.getType().equals("OneRewardEvent.received") ) {
				OneRewardResponseModel responseModel = (OneRewardResponseModel) e.getData();
				try {
						// Status id, original status id and level-up points come from the
						// OneReward instance; the enabled flag, points and unread count come from
						// the response model.
						onOneRewardEventReceived(
	            				mOneReward.getStatusId(),
	            				mOneReward.getAppRewards().getLevelUpStatusPoints(),
	            				responseModel.getStatus().getTrEnabled(),
	            				responseModel.getStatus().getStatusPointsUntilStatusUp(),
	            				responseModel.getUnreadMessageCount(),
	            				mOneReward.getOriginalStatusId(),
	            				responseModel.getStatus().getStatusPoints());
					
					// Runs after the native status call, so if reading promotions or statuses
					// throws, native code has already had the status figures and then also gets
					// error -1.
					updatePromotions(responseModel);
					updateStatuses(responseModel);
				} catch (Exception jex) {
					// Any exception while reading the model is reported as error code -1 instead
					// of propagating out of the callback.
					onOneRewardEventError(-1, "Error while parsing OneRewardResponseModel");
				}
			} else if (e.getType().equals("OneRewardEvent.statusChange")) {
				OneRewardResponseModel responseModel = (OneRewardResponseModel) e.getData();
				try {
						onOneRewardStatusChanged(
			            		mOneReward.getStatusId(),
			            		mOneReward.getAppRewards().getLevelUpStatusPoints(), 
			            		responseModel.getStatus().getTrEnabled(),
			            		responseModel.getStatus().getStatusPointsUntilStatusUp(),
			            		responseModel.getUnreadMessageCount(),
			            		mOneReward.getOriginalStatusId(),
			            		responseModel.getStatus().getStatusPoints());
					
					updatePromotions(responseModel);
					updateStatuses(responseModel);
				} catch (Exception jex) {
					onOneRewardEventError(-1, "Error while parsing OneRewardResponseModel");
				}
			} else if (e.getType().equals("OneRewardEvent.error")) {
				// Error events carry only a code; its description is looked up from ErrorCodes.
				onOneRewardEventError(e.getErrorCode(), ErrorCodes.getDescription(e.getErrorCode()));
			}
		}	
	};
	
	private EventCallback mOnTotalRewardData = new  EventCallback()  {
		@Override
		public void pass(Event e) {
			if (e.getType().equals("TotalRewardsEvent.received") ) {
				onTotalRewardsEventReceived();
			} else if (e.getType().equals("TotalRewardsEvent.error")) {
				onTotalRewardsEventError(e.getErrorCode(), ErrorCodes.getDescription(e.getErrorCode()));
			}
		}
	};
	
	private EventCallback mOnPopupData = new  EventCallback()  {
		@Override
		public void pass(Event event) {
			// Popup events carry their outcome as data; data other than complete or close is
			// ignored.
			if (event.getType().equals("OneRewardPopupEvent.dataReceived")) {
				if (event.getData().equals("OneRewardPopupEvent.complete")) {
					onRewardPopupEventComplete();
				} else  if (event.getData().equals("OneRewardPopupEvent.close")) {
					onRewardPopupEventClose();
				} 
			}
		}
	};
	private void updatePromotions(OneRewardResponseModel responseModel) throws JSONException{
		ArrayList<PromotionModel> promotions = responseModel.getPromotions();
		for (int i = 0; i < promotions.size(); i++) {
			PromotionModel prom = promotions.get(i);
			// Every promotion is sent with the same response timestamp rather than a per-promotion
			// time.
			updateActivePromotion(prom.getId(),prom.getType(),prom.getStartTime(),prom.getEndTime(),prom.getStatusBoostFactor(),prom.getStatusPointsMultiplier(), responseModel.getTimestamp());
		}
	}
	
	private void updateStatuses(OneRewardResponseModel responseModel) throws JSONException{
		// Status brackets come from the response's config, not from the status section.
		ArrayList<StatusBracketModel> statuses = responseModel.getConfig().getStatuses();
		for (int i = 0; i < statuses.size(); i++) {
			StatusBracketModel status = statuses.get(i);
			updateStatus(status.getStatusId(),status.getStatusLabel());
		}
	}
	
	public void setup(GameAppActivity gameAppActivity) {
		mGameAppActivity = gameAppActivity;
		// Each call creates a new instance, so calling setup again redirects all later calls to
		// the new one.
		mOneReward = new OneReward();
		mOneReward.addEventListener("OneRewardEvent.received", mOnOneRewardData);
		mOneReward.addEventListener("OneRewardEvent.error", mOnOneRewardData);
		mOneReward.addEventListener("OneRewardEvent.statusChange", mOnOneRewardData);
		mOneReward.addEventListener("TotalRewardsEvent.received", mOnTotalRewardData);
		mOneReward.addEventListener("TotalRewardsEvent.error", mOnTotalRewardData);
		mOneReward.addEventListener("OneRewardPopupEvent.dataReceived", mOnPopupData);
	}
	
	public void init(String oneRewardBackendURL, String appKey, String userId, String sessionId, String currency, String platform) {
		mOneReward.init(oneRewardBackendURL, appKey, userId, sessionId, currency, platform);
	}
	
	public int getStatusPointsForAmount(float amount) {
	      // Returns 0 before setup; after setup it delegates to the instance's exchange rate.
	      return (mOneReward != null) ? mOneReward.getExchangeRate().getStatusPointsForAmount(amount) : 0;
	}
	
	public int getRewardCreditsForAmount(float amount) {
		return (mOneReward != null) ? mOneReward.getExchangeRate().getRewardCreditsForAmount(amount) : 0;
	}
	
	public void openPopup() {
		openPopup("");
	}
	
	public void openPopup(String deeplink) {
		// Needs the activity stored by setup to show the popup over.
		mOneReward.openPopup(mGameAppActivity, deeplink);
	}
	
	public void checkForStatusChange() {
		mOneReward.checkForStatusChange();
	}
	
	public void retrieveOneRewardData() {
		mOneReward.retrieveOneRewardData();
	}
	
	public void retrieveTotalRewardsData() {
		mOneReward.retrieveTotalRewardsData();
	}
	
	public boolean getStatusBoostActive(){
		return mOneReward.getStatusBoostActive();
	}
}
