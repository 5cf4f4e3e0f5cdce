/*
 * Request body for AddCard and RemoveCard, serialized by Gson under the given JSON names, and a
 * parser that turns the service's JSON reply into a C4netResponse. Fields left null are omitted
 * under Gson's default settings, so RemoveCard sends only the alias and token.
 */
package com.pelriren.c4netLib.pelriren.model;

import com.pelriren.c4netLib.common.C4netErrorCode;
import com.pelriren.c4netLib.common.C4netResponse;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardRequest {

	/**
	 * Holds the Base64 of the RSA-encrypted card number, not the plain digits; cvv is filled the
	 * same way.
	 */
	@SerializedName("cardPan")
	@Since(1.0)
	public String cardPan;

	@SerializedName("cardExpiryDate")
	@Since(1.0)
	public String cardExpiryDate;

	@SerializedName("cardAliasName")
	@Since(1.0)
	public String cardAliasName;

	@SerializedName("token")
	@Since(1.0)
	public String token;

	@SerializedName("cvv")
	@Since(1.0)
	public String cvv;

	@SerializedName("clientId")
	@Since(1.0)
	public String clientId;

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

				// The three 3D Secure URLs are required: a reply lacking any of them throws and
				// becomes a parse-error response, even when responseCode is "0".
				response.setUrl3d(jsonObject.getString("url3D"));
				response.setUrl3dSuccess(jsonObject.getString("url3DSuccess"));
				response.setUrl3dError(jsonObject.getString("url3DError"));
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
