package kd.bos.ext.mmc.example;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.validate.ExtendedDataEntity;
import kd.bos.entity.validate.OperateOption;
import kd.bos.ext.mmc.operation.validator.CheckMTOStrategyValidator;
import kd.bos.servicehelper.MemoryDatabase;

/**
 * Does the host's part for CheckMTOStrategyValidator on a JSON data file (args[0]): loads it into
 * the in-memory database, runs the validator on the file's bills with its entity, operation and
 * option, and prints each message as "&lt;billno&gt;: &lt;message&gt;", in the order added.
 */
public class CheckMTOStrategyExample {
	public static void main(String[] args) throws IOException {
		run(new ObjectMapper().readTree(new File(args[0]))).forEach(System.out::println);
	}

	/**
	 * The messages for the data file's operation, each behind the number of its bill.
	 */
	public static List<String> run(JsonNode file) {
		MemoryDatabase.load(file);
		Map<String, String> variables = new HashMap<>();
		file.path("option").properties().forEach(p -> variables.put(p.getKey(), p.getValue().asText()));
		ExtendedDataEntity[] bills = ((DynamicObjectCollection) MemoryDatabase.toValue(file.path("bills"))).stream()
				.map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
		CheckMTOStrategyValidator validator = new CheckMTOStrategyValidator();
		validator.initialize(file.path("entity").asText(), file.path("operation").asText(),
				new OperateOption(variables), bills);
		validator.validate();
		return validator.getErrorMessages().stream()
				.map(m -> m.getKey().getDataEntity().getString("billno") + ": " + m.getValue())
				.collect(Collectors.toList());
	}
}
