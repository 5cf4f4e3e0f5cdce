package com.pelriren.c4netLib.common;

import java.util.List;

/**
 * The outcome of a C4net call as the library hands it to its caller: result is true only for a
 * successful reply; url3d and its two end pages come with a 3-D Secure step (response code 5001).
 */
public class C4netResponse {
	private boolean result;
	private String responseCode;
	private String responseDescription;
	private String token;
	private String url3d;
	private String url3dSuccess;
	private String url3dError;
	private List<Card> cardList;
	private int lastScreen;
	private String msisdn;

	public boolean getResult() { return result; }
	public void setResult(boolean result) { this.result = result; }

	public String getResponseCode() { return responseCode; }
	public void setResponseCode(String responseCode) { this.responseCode = responseCode; }

	public String getResponseDescription() { return responseDescription; }
	public void setResponseDescription(String responseDescription) { this.responseDescription = responseDescription; }

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }

	public String getUrl3d() { return url3d; }
	public void setUrl3d(String url3d) { this.url3d = url3d; }

	public String getUrl3dSuccess() { return url3dSuccess; }
	public void setUrl3dSuccess(String url3dSuccess) { this.url3dSuccess = url3dSuccess; }

	public String getUrl3dError() { return url3dError; }
	public void setUrl3dError(String url3dError) { this.url3dError = url3dError; }

	public List<Card> getCardList() { return cardList; }
	public void setCardList(List<Card> cardList) { this.cardList = cardList; }

	public void setLastScreen(int lastScreen) { this.lastScreen = lastScreen; }

	public void setMsisdn(String msisdn) { this.msisdn = msisdn; }
}
