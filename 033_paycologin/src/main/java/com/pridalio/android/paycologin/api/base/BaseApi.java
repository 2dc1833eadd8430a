/*
 * Lazily creates one PQuery from the login instance's application context and shares it across
 * callers; synchronization stops concurrent first calls from creating two.
 */
package com.pridalio.android.paycologin.api.base;

import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.base.PQuery;

public class BaseApi {

	private static PQuery pq;

	protected static synchronized PQuery getQuery() {
		if (pq == null) {
			pq = new PQuery(PaycoLoginInstance.getInstance().getAppContext());
		}
		return pq;
	}
}
