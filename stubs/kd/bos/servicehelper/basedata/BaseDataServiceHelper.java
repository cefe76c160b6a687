// Stand-in for the host platform: base-data control by organization.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

/**
 * Base data that an organization may use: here, the records whose useorg is that organization.
 */
public class BaseDataServiceHelper {
	private BaseDataServiceHelper() {
	}

	public static QFilter getBaseDataFilter(String entity, Long orgId) {
		return new QFilter("useorg", "=", orgId);
	}
}
