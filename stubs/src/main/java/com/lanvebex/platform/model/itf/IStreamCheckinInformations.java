package com.lanvebex.platform.model.itf;

/**
 * Stand-in for the platform's type: one stream file to check in on one object.
 */
public interface IStreamCheckinInformations {
}
