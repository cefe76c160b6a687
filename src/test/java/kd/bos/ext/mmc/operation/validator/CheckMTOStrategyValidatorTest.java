/*
 * Runs CheckMTOStrategyValidator through CheckMTOStrategyExample.run on bills.json, after each
 * test edits the parsed tree. The tree lives in the shared file field, and run reloads the
 * in-memory database from it on every call, so an edit stays in force until reset reads the file
 * again. Expected lists are compared in order, so they also fix the order in which messages are
 * added.
 */
package kd.bos.ext.mmc.operation.validator;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.ext.mmc.example.CheckMTOStrategyExample;

/**
 * Runs the validator as the example does, on bills.json changed where a case needs it. In the
 * fixture, row 2 of both bills lacks its traced numbers; B-1 row 1 has them, and the inventory
 * info of B-2 row 1 has no strategy.
 */
public class CheckMTOStrategyValidatorTest {
	private static final String ROW2_TRACK = "请填写“明细”第2行:“跟踪号”。";
	/**
	 * The result of the unchanged fixture: one message per bill, B-1 first.
	 */
	private static final List<String> BOTH_BILLS = List.of("B-1: " + ROW2_TRACK, "B-2: " + ROW2_TRACK);
	private ObjectNode file;

	@Before
	public void reset() throws IOException {
		// Reading the resource again gives a fresh tree, so no edit from an earlier step carries
		// over.
		file = (ObjectNode) new ObjectMapper().readTree(getClass().getResource("/bills.json"));
	}

	private List<String> run() {
		return CheckMTOStrategyExample.run(file);
	}

	private ObjectNode node(String pointer) {
		// A pointer to a non-object, or a path the file lacks, makes this cast fail.
		return (ObjectNode) file.at(pointer);
	}

	/**
	 * Replaces the config's entries; each reads "domain dimension=field ...".
	 */
	private void config(String... entries) {
		// putArray replaces any existing entryentity, so the fixture's own entries are dropped
		// rather than added to.
		ArrayNode list = node("/data/bd_manustrconfig/0").putArray("entryentity");
		for (String entry : entries) {
			// For "500 GZ007=entry.inv GZ001=entry.tracknumber" this gives domain id 500 and two
			// maps, GZ007 to entry.inv and GZ001 to entry.tracknumber.
			String[] words = entry.split(" ");
			ObjectNode item = list.addObject();
			item.putObject("domain").put("id", Long.parseLong(words[0]));
			item.putObject("billentity").put("id", "mmc_test_bill");
			ArrayNode maps = item.putArray("subentryentity");
			for (int i = 1; i < words.length; i++) {
				ObjectNode map = maps.addObject();
				// A word without "=" would make index 1 throw.
				map.putObject("dimension").put("number", words[i].split("=")[0]);
				map.put("field", words[i].split("=")[1]);
			}
		}
	}

	@Test
	public void inventoryInfoRouteRequiresTracedNumbers() {
		assertEquals(BOTH_BILLS, run());
	}

	@Test
	public void orgAndMaterialRouteUsesInventoryInfoOfTheBillsOrg() {
		config("600 GZ004=org GZ005=entry.material GZ001=entry.tracknumber");
		// With org 101 on the second bill, only B-1's message is expected.
		node("/bills/1").put("org", 101);
		assertEquals(List.of("B-1: " + ROW2_TRACK), run());
	}

	@Test
	public void messagesPointAtHeaderEntryRowOrSubentryRow() {
		config("500 GZ007=inv GZ002=project", "500 GZ007=entry.inv GZ003=entry.configcode",
				"500 GZ007=entry.sub.inv GZ001=entry.sub.tracknumber");
		// The expected order is the first config entry's header message, then the second entry's
		// row messages for B-1 and B-2, then the third entry's subentry message.
		assertEquals(List.of("B-1: 请填写“项目号”。", "B-1: 请填写“明细”第2行:“配置号”。", "B-2: 请填写“明细”第2行:“配置号”。",
				"B-1: 请填写“跟踪号”：“明细”第2行,“子明细”第1行。"), run());
	}

	@Test
	public void nothingIsCheckedOnPlainSaveWithoutConfigOrLookupOrDomain() throws IOException {
		file.put("operation", "save");
		assertEquals(List.of(), run());
		// Each variant must start from the fixture, so reset is called again between them.
		reset();
		node("/data/bd_manustrconfig/0").put("status", "A");
		assertEquals(List.of(), run());
		reset();
		config("500 GZ004=org GZ001=entry.tracknumber");
		assertEquals(List.of(), run());
		reset();
		config("700 GZ007=entry.inv GZ001=entry.tracknumber");
		assertEquals(List.of(), run());
	}

	@Test
	public void notcheckOptionTurnsADimensionOffInEveryEntry() {
		config("500 GZ007=entry.inv GZ001=entry.tracknumber GZ002=entry.project",
				"500 GZ007=entry.sub.inv GZ001=entry.sub.tracknumber");
		node("/option").put("notcheck_gz001", "true");
		assertEquals(List.of("B-1: 请填写“明细”第2行:“项目号”。", "B-2: 请填写“明细”第2行:“项目号”。"), run());
	}

	@Test
	public void billsOfSkippedBusinessTypesAreLeftOut() {
		node("/option").put("notcheck_others_biztypename", "biztype").put("notcheck_others_biztype", "[7,8]");
		assertEquals(List.of("B-2: " + ROW2_TRACK), run());
		// A null business type on the second bill still leaves its message in the result.
		node("/bills/1").putNull("biztype");
		assertEquals(List.of("B-2: " + ROW2_TRACK), run());
	}

	@Test
	public void businessTypeSkipNeedsBothVariables() throws IOException {
		node("/option").put("notcheck_others_biztype", "[7,8]");
		assertEquals(BOTH_BILLS, run());
		reset();
		node("/option").put("notcheck_others_biztypename", "biztype");
		assertEquals(BOTH_BILLS, run());
	}

	@Test
	public void saveByImportIsChecked() {
		file.put("operation", "save");
		// With importtype "1", a plain save gives the same messages as the fixture's operation.
		node("/option").put("importtype", "1");
		assertEquals(BOTH_BILLS, run());
	}

	@Test
	public void strategiesNotAuditedEnabledOrTracedAreIgnored() throws IOException {
		node("/data/bd_manustrategy/0").put("status", "A");
		assertEquals(List.of(), run());
		reset();
		node("/data/bd_manustrategy/0").put("enable", "0");
		assertEquals(List.of(), run());
		reset();
		// An empty traceway array is enough for the strategy to be ignored.
		node("/data/bd_manustrategy/0").putArray("traceway");
		assertEquals(List.of(), run());
	}

	@Test
	public void entryMappingOnlyLookupDimensionsChecksNothing() {
		// These maps name only org, material and inventory info, so no messages are expected.
		config("500 GZ004=org GZ005=entry.material GZ007=entry.inv");
		assertEquals(List.of(), run());
	}
}
