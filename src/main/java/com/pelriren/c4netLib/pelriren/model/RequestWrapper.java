/*
 * Envelope that Gson serializes as {"request": ...} around each request body.
 */
package com.pelriren.c4netLib.pelriren.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public final class RequestWrapper {

	@SerializedName("request")
	@Since(1.0)
	public Object request;
}
