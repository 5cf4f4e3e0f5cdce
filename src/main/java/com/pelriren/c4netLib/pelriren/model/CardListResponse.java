/*
 * Serves as the GetCardList request body, carrying only the session token, and parses the reply
 * into a C4netResponse holding Card objects. parseCardList yields a connection-error response for
 * an empty reply, null for text that is not JSON, a parse-error response when required keys are
 * missing, and otherwise the filled response.
 */
package com.pelriren.c4netLib.pelriren.model;

import com.pelriren.c4netLib.common.C4netErrorCode;
import com.pelriren.c4netLib.common.C4netResponse;
import com.pelriren.c4netLib.common.Card;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardListResponse {
	
	@SerializedName("token")
	@Since(1.0)
	public String token;
	
	public static C4netResponse parseCardList(String json)
	{
		C4netResponse response;
		if (json == null || json.equals("")) {
			response = new C4netResponse();
			response.setResponseCode(C4netErrorCode.E_INTERNET_CONNECTION);
			response.setResponseDescription("Internet connection problem, request response is empty");
		}

		else {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(json);
				try {
					response = new C4netResponse();
					response.setResponseCode(jsonObject.getString("responseCode"));
					response.setResponseDescription(jsonObject.getString("responseDesc"));
					if (jsonObject.has("token"))
						response.setToken(jsonObject.getString("token"));

					// Result becomes true only for the exact code "0"; other codes leave it
					// untouched, but the card list is still parsed.
					if (response.getResponseCode().equals("0"))
						response.setResult(true);

					// A missing cardList key throws here and the inner catch replaces the
					// response, so the server's own code and description are lost.
					JSONArray jsonArray = jsonObject.getJSONArray("cardList");
					List<Card> cardList = new ArrayList<Card>();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						// CardAlias and MaskedPan are required and fail the whole parse if absent;
						// the other fields default to empty strings. MaskedPan fills both pan and
						// maskedPan.
						String alias = jsonObject.getString("CardAlias");
						String pan = jsonObject.getString("MaskedPan");

						String exp = "";
						String cardStatus = "";
						String cardIca = "";
						String loyaltyCode = "";
						String productName = "";
						String cardId = "";
						String maskedPan = "";
						String cardToken = "";
						if (jsonObject.has("Bin")) {
							exp = jsonObject.getString("Bin");
						}
						if (jsonObject.has("CardStatus")) {
							cardStatus = jsonObject.getString("CardStatus");
						}

						if (jsonObject.has("BankIca")) {
							cardIca = jsonObject.getString("BankIca");
						}

						if (jsonObject.has("LoyaltyCode")) {
							loyaltyCode = jsonObject.getString("LoyaltyCode");
						}

						if (jsonObject.has("ProductName")) {
							productName = jsonObject.getString("ProductName");
						}
						if (jsonObject.has("CardId")) {
							cardId = jsonObject.getString("CardId");
						}
						if (jsonObject.has("MaskedPan")) {
							maskedPan = jsonObject.getString("MaskedPan");
						}
						if (jsonObject.has("CardToken")) {
							cardToken = jsonObject.getString("CardToken");
						}
						Card card = new Card(alias, pan, exp, cardStatus, cardIca, loyaltyCode, productName, cardId,
								maskedPan, cardToken);
						cardList.add(card);
					}
					response.setCardList(cardList);
				} catch (Exception e) {
					e.printStackTrace();
					response = new C4netResponse();
					response.setResponseCode(C4netErrorCode.E_INTERNET_CONNECTION);
					response.setResponseDescription("Response parse error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Null signals unparseable text; C4netClient.getCardList maps it to
				// E_NO_CARD_FOUND.
				response = null;
			}
		}

		return response;
	}
	
}
