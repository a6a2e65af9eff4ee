package matrix.db;

import java.util.ArrayList;

/**
 * Stand-in for the platform's type: the answer of a select on several objects.
 */
public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

	public BusinessObjectWithSelect getElement(int index) {
		return get(index);
	}
}
