/*
 * Callback through which C4netClient.getCardList delivers fetched cards or an error code.
 */
package com.pelriren.c4netLib.c4net;

import com.pelriren.c4netLib.common.Card;

import java.util.List;

public interface IC4netGetCardsResponse {
	public void onCardsFetched(Object caller, List<Card> cards, String errorMessage);
}
