// Stand-in for the host platform: the options an operation runs with.
package kd.bos.entity.validate;

import java.util.Map;

/**
 * The operation's option variables by name.
 */
public class OperateOption {
	private final Map<String, String> variables;

	public OperateOption(Map<String, String> variables) {
		this.variables = variables;
	}

	public Map<String, String> getVariables() {
		return variables;
	}
}
