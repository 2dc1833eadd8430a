/*
 * Value object holding three push consent flags: push enabled, advertising agreement and
 * night-time advertising agreement, all set through the public constructor.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;

public class PushConfiguration extends ValueObject {

    public boolean pushEnabled;

    public boolean adAgreement;

    public boolean adAgreementNight;

    @SuppressWarnings("unused")
	private PushConfiguration() {
    }

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }

}
