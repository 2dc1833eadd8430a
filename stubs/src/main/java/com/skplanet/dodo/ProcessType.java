// Stand-in for the OneStore v16 plug-in's request process type (com.skplanet.dodo.ProcessType).
package com.skplanet.dodo;

public enum ProcessType {
    BACKGROUND_ONLY
}
