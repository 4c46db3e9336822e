/*
 * Result of the create-token request, with the server's npToken in result and requestTag preset by
 * the constructor.
 */
package com.callalin.core.requestpostman.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;

/**
 * Answer of /sdk/createNPToken.nx: the new npToken.
 */
public class NXToyCreateTokenResult extends NXToyResult {

    /**
     * An error result built through the no-argument constructor still has a non-null, empty
     * result.
     */
    public ResultSet result = new ResultSet();

    public NXToyCreateTokenResult() {
        super();
        requestTag = NXToyRequestTag.CreateNPToken.getValue();
    }

    public class ResultSet extends NXClassInfo {
        public String npToken;
    }
}
