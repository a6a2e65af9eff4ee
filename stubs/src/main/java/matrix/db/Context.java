package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import jakarta.json.JsonObject;

import matrix.util.MatrixException;

/**
 * Stand-in for the platform's type: a signed-in user's session on the store. start() opens a
 * transaction, commit() keeps what was written since, abort() puts the store back as it was.
 */
public class Context {

	private final Deque<String> users = new ArrayDeque<>();
	private final Session session;
	private Map<String, JsonObject> snapshot;

	public Context(String user, String securityContext) {
		users.push(user);
		session = new Session(securityContext);
	}

	/** The user at the top of the user stack. */
	public String getUser() {
		return users.peek();
	}

	public String getTenant() {
		return System.getProperty("tenant");
	}

	public Session getSession() {
		return session;
	}

	public void pushUser(String user) {
		users.push(user);
	}

	public void popUser() {
		users.pop();
	}

	/**
	 * Ignores update here, unlike the platform, which opens an update or a read-only transaction
	 * by it.
	 */
	public void start(boolean update) throws MatrixException {
		snapshot = Store.snapshot();
	}

	public void commit() throws MatrixException {
		end();
	}

	public void abort() throws MatrixException {
		Store.restore(end());
	}

	private Map<String, JsonObject> end() throws MatrixException {
		if (snapshot == null) {
			throw new MatrixException("No transaction is active");
		}
		Map<String, JsonObject> started = snapshot;
		snapshot = null;
		return started;
	}

	public boolean isTransactionActive() {
		return snapshot != null;
	}

	/** The session's security context. */
	public static final class Session {
		private final String role;

		Session(String role) {
			this.role = role;
		}

		public String getRole() {
			return role;
		}
	}
}
