/*
 * Parses a JSON array of promotion records into a list and keeps it, with a view-property list, in
 * static fields shared by every instance, so each constructor call replaces the lists seen through
 * all instances.
 */
package com.pridalio.android.analytics.promotion.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionList {
	
	static public List<Promotion> mPromotions;
	static public List<PromotionViewProperty> mPromotionViewProperties;
	
	public PromotionList() {
		
		mPromotions 			 		= new LinkedList<Promotion>();
		mPromotionViewProperties 		= new LinkedList<PromotionViewProperty>();
	}
	
	/**
	 * Replaces only the static promotion list; the view-property list keeps whatever an earlier
	 * no-argument constructor set.
	 */
	public PromotionList(List<Promotion> promotions) {
		mPromotions = promotions;
	}
	
	public void setPromotions(List<Promotion> promotions) {
		
		if (null != mPromotions) {
			
			mPromotions.clear();
			mPromotions = null;
		}
		mPromotions = promotions;
	}
	
	
 
	public List<Promotion> getPromotions() {
		return mPromotions;
	}
	
	@Override
	public String toString() {

		StringBuffer result = new StringBuffer();

		if (null != mPromotions) {

			for (Promotion promotion : mPromotions) {
				
				result.append(promotion);
				result.append("\n");
			}
		}
								
		return result.toString();
	}
	
	/**
	 * One array element that is not a JSON object makes the whole result null. A record
	 * Promotion.createWithMapData cannot parse is still added as null, so a completed list always
	 * has the array's length.
	 */
	public static PromotionList createWithMapData(JSONArray promotionList) {
		
		List<Promotion> promotions = new ArrayList<Promotion>();
		
		int countOfPromotion = promotionList.length();
		PromotionList list = null; 
		JSONObject data = null;
		Promotion promotion = null;

		try {
			for ( int i = 0 ; i < countOfPromotion ; ++i ) {
	
				data =  promotionList.getJSONObject(i);
				promotion = Promotion.createWithMapData(data);
				promotions.add(promotion);
			}

			list = new PromotionList(promotions);
			
		} catch (JSONException e) {
				
			e.printStackTrace();
		}
		
		return list;
	}
	
}
