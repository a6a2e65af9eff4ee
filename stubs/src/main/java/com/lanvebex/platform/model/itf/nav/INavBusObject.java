package com.lanvebex.platform.model.itf.nav;

/**
 * Stand-in for the platform's type: a navigable object, equal by physical id.
 */
public interface INavBusObject {

	String getPhysicalId();
}
