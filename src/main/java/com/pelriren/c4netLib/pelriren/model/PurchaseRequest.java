/*
 * Request body for InitPurchase and parser for its reply, which must carry the response code, the
 * description and the three 3D Secure URLs. An empty reply maps to a connection-error response,
 * and malformed JSON or a missing required key maps to a parse-error response.
 */
package com.pelriren.c4netLib.pelriren.model;

import com.pelriren.c4netLib.common.C4netErrorCode;
import com.pelriren.c4netLib.common.C4netResponse;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseRequest {

	@SerializedName("cardAliasName")
	@Since(1.0)
	public String cardAliasName;

	@SerializedName("amount")
	@Since(1.0)
	public String amount;

	/**
	 * C4netClient.initPurchase sets this to the fixed code "949"; amount is passed through as the
	 * caller's string.
	 */
	@SerializedName("currencyCode")
	@Since(1.0)
	public String currencyCode;

	@SerializedName("token")
	@Since(1.0)
	public String token;

	public static C4netResponse parseResponse(String json) {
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
				response = new C4netResponse();
				response.setResponseCode(jsonObject.getString("responseCode"));
				response.setResponseDescription(jsonObject.getString("responseDesc"));
				if (jsonObject.has("token"))
					response.setToken(jsonObject.getString("token"));

				response.setUrl3d(jsonObject.getString("url3D"));
				response.setUrl3dSuccess(jsonObject.getString("url3DSuccess"));
				response.setUrl3dError(jsonObject.getString("url3DError"));
				// Only the exact string "0" marks success; otherwise setResult is not called,
				// leaving the response's default result.
				if (response.getResponseCode().equals("0"))
					response.setResult(true);
			} catch (JSONException e) {
				e.printStackTrace();
				response = new C4netResponse();
				response.setResponseCode(C4netErrorCode.E_INTERNET_CONNECTION);
				response.setResponseDescription("Response parse error");
			}
		}

		return response;
	}

}
