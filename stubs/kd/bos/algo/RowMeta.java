// Stand-in for the host platform: the columns of a data set.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered columns of the rows a builder takes.
 */
public class RowMeta {
	final List<String> names = new ArrayList<>();

	public RowMeta(Field[] fields) {
		for (Field field : fields) {
			names.add(field.name);
		}
	}
}
