/*
 * Holds a payment card or account record parsed from JSON, with type compared against the
 * constants below.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class CardInfo {
	/**
	 * The type constants are distinct powers of two; type itself is read as a plain int and is -1
	 * when its key is absent.
	 */
	public static final int E_CARD_TYPE_BANK = 1;
	public static final int E_CARD_TYPE_WECHAT = 2;
	public static final int E_CARD_TYPE_ALIPAY = 4;
	public static final int E_CARD_TYPE_UN = 8;
	
	public int		type;
	public String	cardNumber;
	public String	depositBank;
	public String	cardHolder;
	
	public CardInfo(){
		
	}
	
	public CardInfo(JSONObject jsonData) throws JSONException{
		type = jsonData.has("type")? jsonData.getInt("type") : -1;
		cardNumber = jsonData.has("cardNumber")? jsonData.getString("cardNumber") : "";
		depositBank = jsonData.has("depositBank")? jsonData.getString("depositBank") : "";
		cardHolder = jsonData.has("cardHolder")? jsonData.getString("cardHolder") : "";
	}
}
