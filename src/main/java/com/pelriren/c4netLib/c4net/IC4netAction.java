/*
 * Callbacks for progress, completion, shown screens, entered mobile number, terms display and
 * cancellation.
 */
package com.pelriren.c4netLib.c4net;

import com.pelriren.c4netLib.common.C4netResponse;

public interface IC4netAction {
	void onShowProgress();

	void onCompleted(C4netResponse response);

	void onFragmentShown(C4netResponse response);

	void onMobileNoEntered(String mobileNo);

	void onShowTermsAndConditions();

	void onCanceled();
}
