package com.lanvebex.representation.v1.services;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an implementation of ModelerBase class, that represents a rest
 * api modeler capable of publishing a set of restService approved classes
 */
@ApplicationPath("/resources/v1/representation")
public final class RepWSModeler extends ModelerBase {

    /**
     * Registers the REST resources served under /resources/v1/representation.
     */
    private static final Logger _log = LoggerFactory.getLogger(RepWSModeler.class);
    /**
     * Default constructor
     */
    public RepWSModeler() {
        super();
    }

    @Override
    public Class<?>[] getServices() {
        _log.debug("Inside {} getServices()", RepWSModeler.class);

        // Only this class is published; any new resource class must be added to this array.
        return new Class[]{RepWebServiceImpl.class};
    }
}
