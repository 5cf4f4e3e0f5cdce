package com.pelriren.c4netLib.c4net;

import com.pelriren.c4netLib.transport.Transport;
import com.pelriren.c4netLib.pelriren.crypto.Base64Encoder;
import com.pelriren.c4netLib.pelriren.crypto.RsaHelper;
import com.pelriren.c4netLib.pelriren.model.CardListResponse;
import com.pelriren.c4netLib.pelriren.model.CardRequest;
import com.pelriren.c4netLib.pelriren.model.PurchaseRequest;
import com.pelriren.c4netLib.pelriren.model.RequestWrapper;
import com.pelriren.c4netLib.pelriren.db.Utils;
import com.pelriren.c4netLib.common.C4netErrorCode;
import com.pelriren.c4netLib.common.C4netResponse;
import com.pelriren.c4netLib.common.Card;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * C4net client class
 * 
 */
public final class C4netClient {

	Gson gson;
	Transport transport;
	String baseUrl;
	/**
	 * Set once in the constructor, already URL-encoded.
	 */
	String encodedAppId;

	/**
	 * Constructor, creates a new C4net client object with given base url and
	 * transport
	 * 
	 * @param baseUrl
	 *            base url of the service
	 * @param transport
	 *            the transport object, actual client that will connect to web service
	 * @param applicationId
	 *            application id, stored URL-encoded
	 */
	public C4netClient(String baseUrl, Transport transport, String applicationId) {
		super();
		this.transport = transport;
		this.baseUrl = baseUrl;
		// Default Gson leaves out null fields, so removeCard sends only alias and token.
		this.gson = new GsonBuilder().create();
		// The one-argument encode uses the platform default charset, so non-ASCII ids may encode
		// differently across platforms.
		this.encodedAppId = URLEncoder.encode(applicationId);
	}

	/**
	 * Add card to C4net service
	 * 
	 * @param token
	 *            User session token for web service
	 * @param pan
	 *            card number (plain text)
	 * @param expDate
	 *            expiration date
	 * @param cvv
	 *            cvv code (plain text)
	 * @param cardAlias
	 *            card alias
	 * @return returns C4net response
	 */
	public C4netResponse addCard(String token, String pan, String expDate, String cvv, String cardAlias) {
		String encodedPan = null, encodedCvv = null;
		// PAN and CVV are RSA-encrypted with a fixed embedded public key and then Base64-encoded,
		// so neither leaves the device in plain text. The US-ASCII conversion turns any non-ASCII
		// character into '?'.
		encodedPan = Base64Encoder.encode(RsaHelper.encrypt(pan.getBytes(Charset.forName("US-ASCII")),
				RsaHelper.createPublicKey(Utils.pubMod, Utils.pubEx)));
		encodedCvv = Base64Encoder.encode(RsaHelper.encrypt(cvv.getBytes(Charset.forName("US-ASCII")),
				RsaHelper.createPublicKey(Utils.pubMod, Utils.pubEx)));

		CardRequest cardRequest = new CardRequest();
		cardRequest.cardPan = encodedPan;
		cardRequest.cvv = encodedCvv;
		cardRequest.cardAliasName = cardAlias;
		cardRequest.cardExpiryDate = expDate;
		cardRequest.token = token;
		// Only addCard sets clientId; the other requests leave it unset, so it is omitted from
		// their JSON.
		cardRequest.clientId = Utils.getClientID();

		RequestWrapper wrapper = new RequestWrapper();
		wrapper.request = cardRequest;

		String requestJson = gson.toJson(wrapper);

		// The body has the shape {"request": {...}}. parseResponse maps a null or empty reply to
		// E_INTERNET_CONNECTION, so the result is never null.
		String responseJson = transport.post(this.baseUrl + "/AddCard", requestJson);
		C4netResponse response = CardRequest.parseResponse(responseJson);

		return response;
	}

	/**
	 * Remove card from C4net service
	 * 
	 * @param token
	 *            User session token for web service
	 * @param cardAlias
	 *            alias of the card to remove
	 * @return returns C4net response
	 */
	public C4netResponse removeCard(String token, String cardAlias) {
		CardRequest cardRequest = new CardRequest();
		cardRequest.cardAliasName = cardAlias;
		cardRequest.token = token;

		RequestWrapper wrapper = new RequestWrapper();
		wrapper.request = cardRequest;

		String responseJson = transport.post(this.baseUrl + "/RemoveCard", gson.toJson(wrapper));
		C4netResponse response = CardRequest.parseResponse(responseJson);

		return response;
	}

	/**
	 * Gets card list from C4net service
	 * 
	 * @param token
	 *            User session token for web service
	 * @param response
	 *            {@link IC4netGetCardsResponse} interface implemented on the caller
	 * @return returns the card list, or null on error
	 */
	public List<Card> getCardList(String token, IC4netGetCardsResponse response) {
		// CardListResponse serves as the request body here; token is its only field.
		CardListResponse cardListRequest = new CardListResponse();
		cardListRequest.token = token;

		RequestWrapper wrapper = new RequestWrapper();
		wrapper.request = cardListRequest;

		String responseJson = transport.post(this.baseUrl + "/GetCardList", gson.toJson(wrapper));
		List<Card> cardList = null;
		// A null or empty reply is reported only through the callback, and null is returned.
		if (responseJson == null || responseJson.equals("")) {
			response.onCardsFetched(this, null, C4netErrorCode.E_INTERNET_CONNECTION);
		} else {
			C4netResponse responseObj = CardListResponse.parseCardList(responseJson);

			// When result is false, the server's response code is passed to the callback as the
			// error message.
			if (responseObj != null && !responseObj.getResult()) {
				response.onCardsFetched(this, null, responseObj.getResponseCode());
			} else {
				// A reply that is not JSON parses to null and reports no card found.
				cardList = responseObj == null ? null : responseObj.getCardList();
				if (cardList == null) {
					response.onCardsFetched(this, null, C4netErrorCode.E_NO_CARD_FOUND);
				} else {
					// On success the callback gets "NONE" and the same list that is returned.
					response.onCardsFetched(this, cardList, "NONE");
				}
			}

		}
		return cardList;
	}

	/**
	 * Start payment process. The returned response carries the 3D Secure URLs
	 * for the actual payment.
	 * 
	 * @param token
	 *            User session token for web service
	 * @param cardAlias
	 *            alias of the card to pay with
	 * @param amount
	 *            amount string; the currency code is fixed to 949
	 * @return returns C4net response
	 */
	public C4netResponse initPurchase(String token, String cardAlias, String amount) {
		PurchaseRequest purchaseRequest = new PurchaseRequest();
		purchaseRequest.token = token;
		purchaseRequest.cardAliasName = cardAlias;
		// The currency code is always 949, whatever the caller passes; amount is sent exactly as
		// given.
		purchaseRequest.currencyCode = "949";
		purchaseRequest.amount = amount;

		RequestWrapper wrapper = new RequestWrapper();
		wrapper.request = purchaseRequest;

		String responseJson = transport.post(this.baseUrl + "/InitPurchase", gson.toJson(wrapper));
		C4netResponse response = null;
		// This sets result to false explicitly and uses a shorter description than the parser's
		// empty-reply case.
		if (responseJson == null || responseJson.equals("")) {
			response = new C4netResponse();
			response.setResponseCode(C4netErrorCode.E_INTERNET_CONNECTION);
			response.setResponseDescription("Connection error");
			response.setResult(false);
		} else {
			response = PurchaseRequest.parseResponse(responseJson);
		}

		return response;
	}

	/**
	 * Only requests made after this call use the new URL.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
