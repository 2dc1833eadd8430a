/*
 * Holds the two push advertising consent flags, general and night-time, and prints them as a small
 * JSON-style object. toString joins two key/value pairs with a comma inside braces; for agree true
 * and agreeNight false it yields {"agree":true,"agreeNight":false}.
 */
package com.pridalio.android.gamebase.push;

/**
 * 푸쉬 광고 동의 상태 정보를 담고 있는 클래스
 * 
 */
public class PushAdvertisement {
	
	/** 광고 수신 동의 */
	public boolean agree;
	
	/** 야간 광고 수신 동의 */
	public boolean agreeNight;
	
	public PushAdvertisement(boolean agree, boolean agreeNight) {
		this.agree = agree;
		this.agreeNight = agreeNight;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("{");
		addStringToBuilder(builder, "agree", agree);
		builder.append(",");
		addStringToBuilder(builder, "agreeNight", agreeNight);
		builder.append("}");
		
		return builder.toString();
	}
	
	/**
	 * Json 형식으로 builder에 조합
	 * 
	 * @param builder
	 * @param key
	 * @param value
	 */
	private void addStringToBuilder(StringBuilder builder, String key, boolean value) {
		builder.append("\"");
		builder.append(key);
		builder.append("\"");
		builder.append(":");
		// A boolean appends as bare true or false, so the value needs no quotes to read as JSON.
		builder.append(value);
	}
}
