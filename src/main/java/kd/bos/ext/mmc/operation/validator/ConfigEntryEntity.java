package kd.bos.ext.mmc.operation.validator;

import java.util.Set;

/**
 * One entry of a manufacturing strategy config for this bill: its domain and the numbers of the
 * dimensions it maps.
 */
public class ConfigEntryEntity {
	private Long domain;
	private Set<String> fields;

	public Long getDomain() {
		return domain;
	}

	public void setDomain(Long domain) {
		this.domain = domain;
	}

	/**
	 * The very set that was given, so that removing a dimension from it takes effect here.
	 */
	public Set<String> getFields() {
		return fields;
	}

	public void setFields(Set<String> fields) {
		this.fields = fields;
	}
}
