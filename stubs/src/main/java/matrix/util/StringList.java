package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Stand-in for the platform's type: a list of strings.
 */
public class StringList extends ArrayList<String> {

	public StringList(int initialCapacity) {
		super(initialCapacity);
	}

	public StringList(Collection<String> values) {
		super(values);
	}

	public boolean addAll(String[] values) {
		return addAll(Arrays.asList(values));
	}

	public static StringList asList(String[] values) {
		return new StringList(Arrays.asList(values));
	}
}
