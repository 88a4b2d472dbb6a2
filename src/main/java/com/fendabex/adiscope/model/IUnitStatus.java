package com.fendabex.adiscope.model;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Answer of Adiscope.getUnitStatus: either an error or a status, never both.
 */
public interface IUnitStatus {
    void onResult(AdiscopeError error, UnitStatus unitStatus);
}
