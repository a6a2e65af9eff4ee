/*
 * Holds the Matrix Context shared by request handlers and brackets each request. InitializeService
 * must run first, followed by exactly one of FinalizeService or AbortService. _IsUserPushed links
 * the push done at initialization to the pop done at the end, and both closing methods pop in a
 * finally block. Results are int codes: 0 means success, 1 means failure, and 2 means an
 * authentication failure during initialization. The static helpers classify stream type names by
 * case-insensitive comparison.
 */
package com.lanvebex.representation.v1.utils;

import com.lanvebex.enovia.e6wv2.foundation.db.ContextUtil;
import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//This class is doing common Matrix Context initialization and ending job
//it can Push, Pop user context, Start, Commit or Abort the transaction

public class RepModelerBase {

	protected static final Logger _log = LoggerFactory.getLogger(RepModelerBase.class);


	protected Context _Context;
	/**
	 * Set only after pushContext succeeds and cleared after a successful pop, so PopUserAgent pops
	 * only when a push actually happened.
	 */
	protected boolean _IsUserPushed = false;

	public RepModelerBase(Context ctx) {
		_Context = ctx;
	}

	private int PushUserAgent() {// push the user agent context
		_log.debug(" PushUserAgent() - entering");
		try {
			_log.debug(" User: {}", _Context.getUser());
			ContextUtil.pushContext(_Context);

			_IsUserPushed = true;

		} catch (Exception e) {
			_log.error("ERROR: failed to push context", e);
			return 1;
		}
		_log.debug(" PushUserAgent() - exiting");
		return 0;
	}

	private int PopUserAgent() {

		_log.debug(" PopUserAgent() - entering");
		try {
			if (_IsUserPushed) {
				ContextUtil.popContext(_Context);
				_IsUserPushed = false;
			} else {
				_log.debug("   ...No need to PopUserAgent, there was no push");
			}
		} catch (Exception e) {
			_log.error("ERROR: failed to pop context", e);
			return 1;
		}
		_log.debug(" PopUserAgent() - exiting");
		return 0;
	}

	protected int InitializeService(HttpServletRequest request, boolean isCommitNeeded) {
		try {
			_log.debug("Start Initializing Service - ");

			// When the request is not logged in, the frame context replaces the one given to the
			// constructor; otherwise the constructor's context is kept.
			if (!Framework.isLoggedIn(request)) {
				_log.debug("Context is initialized with frame context API");
				_Context = Framework.getFrameContext(request);
			}

			if (isCommitNeeded && _Context != null) {
				// The push happens before start, so a push failure returns 1 without a
				// transaction. Because _IsUserPushed stays false, a later AbortService pops
				// nothing.
				if (PushUserAgent() != 0) {
					return 1;
				}
				_Context.start(true);
				_log.debug("Transaction Started with userAgent");
			}

		} catch (WebApplicationException e) {
			_log.error(" ERROR: InitializeService Can not authenticate the session", e);
			return 2;
		} catch (Exception e) {
			_log.error(" ERROR: InitializeService Can not start the context", e);
			return 1;
		}
		_log.debug("End Initializing Service");
		return 0;
	}

	protected int FinalizeService(boolean isCommitNeeded) {
		int error = 0;
		try {
			_log.debug("Start Finalizing Service");
			// Commits only an active transaction, so with isCommitNeeded false or nothing started
			// this step is skipped.
			if (isCommitNeeded && _Context != null && _Context.isTransactionActive()) {
				_Context.commit();
				_log.debug("Transaction Commited");
			}
		} catch (MatrixException e) {
			error = 1;
			_log.error(" ERROR: FinalizeService Can not commit/abort context", e);

		} finally {
			// The pop runs even if commit fails. A pop failure is only logged and does not change
			// the returned error.
			PopUserAgent();
		}
		_log.debug("End Finalizing Service returns {}", error);
		return error;
	}

	protected void AbortService(boolean isCommitNeeded) {

		try {
			_log.debug("Start AbortService");
			// Rolls back only a transaction that is still active, then pops in finally; errors are
			// logged, never rethrown.
			if (isCommitNeeded && _Context != null && _Context.isTransactionActive()) {
				_Context.abort();
				_log.debug("Transaction Aborted");
			}

		} catch (MatrixException e) {
			_log.error(" ERROR: Can not commit/abort context", e);

		} finally {
			PopUserAgent();
		}
		_log.debug("End Abort Service");
	}

	/**
	 * streamTypeName must be non-null, because it is the receiver of equalsIgnoreCase.
	 */
	public static boolean isDOStream(String streamTypeName) {
		return streamTypeName.equalsIgnoreCase(RepConstants.AUTHORINGKey) || streamTypeName.equalsIgnoreCase(RepConstants.AUTHORINGVISUKey)
				|| streamTypeName.equalsIgnoreCase(RepConstants.LINKABLEKEY);
	}

	public static String getDOFormat(String streamTypeName) {
		// Returns null for the three derived-output key names, in any case, and the name itself
		// for all others.
		return isDOStream(streamTypeName) ? null : streamTypeName;
	}


}
