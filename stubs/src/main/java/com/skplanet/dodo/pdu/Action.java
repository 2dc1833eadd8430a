// Stand-in for the OneStore v16 plug-in's product property actions (com.skplanet.dodo.pdu.Action).
package com.skplanet.dodo.pdu;

public enum Action {
    subtract_points;

    public String action() {
        return name();
    }
}
