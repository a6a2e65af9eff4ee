package com.lanvebex.platform.model.itf;

/**
 * Stand-in for the platform's type: names one stream of one object to check out.
 */
public interface IStreamCheckoutInfos {
}
