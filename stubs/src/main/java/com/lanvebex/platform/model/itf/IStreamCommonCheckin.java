package com.lanvebex.platform.model.itf;

import java.util.List;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: checks stream files in.
 */
public interface IStreamCommonCheckin {

	void checkin(Context context, List<IStreamCheckinInformations> infos, String receipt);
}
