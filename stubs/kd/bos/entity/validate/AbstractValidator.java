// Stand-in for the host platform: the base of an operation's validators.
package kd.bos.entity.validate;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host hands in the bill entity, the operation, its option and its bills, calls validate,
 * and reads back each error message with the bill it was added to, in the order added.
 */
public abstract class AbstractValidator {
	protected String entityKey;
	protected ExtendedDataEntity[] dataEntities;
	private String operateKey;
	private OperateOption option;
	private final List<Map.Entry<ExtendedDataEntity, String>> errorMessages = new ArrayList<>();

	public void initialize(String entityKey, String operateKey, OperateOption option,
			ExtendedDataEntity[] dataEntities) {
		this.entityKey = entityKey;
		this.operateKey = operateKey;
		this.option = option;
		this.dataEntities = dataEntities;
	}

	public abstract void validate();

	public String getOperateKey() {
		return operateKey;
	}

	public OperateOption getOption() {
		return option;
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		errorMessages.add(new SimpleImmutableEntry<>(dataEntity, message));
	}

	public List<Map.Entry<ExtendedDataEntity, String>> getErrorMessages() {
		return errorMessages;
	}
}
