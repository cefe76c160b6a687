// Stand-in for the host platform: one column of a data set.
package kd.bos.algo;

import kd.bos.algo.datatype.DateType;

/**
 * A named column. Values are kept as given, so the type and nullability are not used.
 */
public class Field {
	final String name;

	public Field(String name, DateType type, boolean nullable) {
		this.name = name;
	}
}
