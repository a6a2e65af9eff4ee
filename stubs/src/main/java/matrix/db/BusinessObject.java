package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stand-in for the platform's type: reads objects of the store by physical id.
 */
public class BusinessObject {

	private BusinessObject() {
	}

	/** One entry per id, in order; an id the store doesn't hold gives an entry that doesn't exist. */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, StringList ids,
			StringList selects, boolean preserve) throws MatrixException {
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String id : ids) {
			list.add(new BusinessObjectWithSelect(id, Store.get(id)));
		}
		return list;
	}
}
