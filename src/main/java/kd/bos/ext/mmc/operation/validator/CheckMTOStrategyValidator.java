/*
 * Checks that each bill, entry row or subentry row fills in the tracking number, project number or
 * configuration number required by the trace ways of its manufacturing strategy. getFieldMap reads
 * the bill's configuration into index-aligned lists of dimension-to-field maps, validate trims
 * those lists by option variables, and getEntryFields splits each map into header and entry
 * fields. buildBillDataSet flattens the bills into a data set of one row per bill, entry row or
 * subentry row. validate joins those rows to material inventory info, either by inventory id or by
 * organisation and material, to get each row's strategy. Rows whose strategy's trace range holds
 * the configuration entry's domain are checked against its trace ways, and an error is added to
 * the bill at the row's seq index.
 */
package kd.bos.ext.mmc.operation.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.DateType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 按制造策略的跟踪方式，校验单据中跟踪号、项目号、配置号是否已填写。
 */
public class CheckMTOStrategyValidator extends AbstractValidator {
	private static final Log log = LogFactory.getLog(CheckMTOStrategyValidator.class);
	/**
	 * Dimension codes that only locate inventory; buildBillDataSet writes GZ004 to the org slot,
	 * GZ005 to the material slot and GZ007 to the materialinv slot.
	 */
	private static final String[] INVENTORY_DIMENSIONS = new String[] { "GZ004", "GZ005", "GZ007" };
	/**
	 * Operation key and option variable names; the two notcheck_others names are read together in
	 * buildBillDataSet.
	 */
	private static final String SAVE = "save";
	private static final String IMPORTTYPE = "importtype";
	private static final String NOTCHECK_OTHERS_BIZTYPE = "notcheck_others_biztype";
	private static final String NOTCHECK_OTHERS_BIZTYPENAME = "notcheck_others_biztypename";
	/**
	 * Dimension codes, also compared with strategy trace way numbers: GZ001, GZ002 and GZ003
	 * select the tracknumber, project and configcode checks.
	 */
	private static final String GZ001 = "GZ001";
	private static final String GZ002 = "GZ002";
	private static final String GZ003 = "GZ003";
	private static final String GZ004 = "GZ004";
	private static final String GZ007 = "GZ007";
	private static final String GZ005 = "GZ005";

	/**
	 * Returns early when the operation is a save without the import variable, when no audited and
	 * enabled configuration targets this bill, or when no checkable dimension is left.
	 */
	@Override
	public void validate() {
		// Durations are logged in whole seconds by integer division, e.g. 1500 ms elapsed prints
		// 1s.
		Long startTime = System.currentTimeMillis();
		log.warn("--------CheckMTOStrategyValidator BEGIN------------");
		// A save without the importtype option variable is not validated; every other operation
		// key goes on to the checks.
		if (SAVE.equals(this.getOperateKey())) {
			if (!this.getOption().getVariables().containsKey(IMPORTTYPE)) {
				return;
			}
		}

		// Shared filters: qf and qf1 keep audited (status C) and enabled records, qf2 keeps
		// configurations with an entry for this bill, and qf3 and qf4 keep strategies that have
		// trace way and trace range values.
		QFilter qf = new QFilter("status", "=", "C");
		QFilter qf1 = new QFilter("enable", "=", "1");
		QFilter qf2 = new QFilter("entryentity.billentity", "=", this.entityKey);
		QFilter qf3 = new QFilter("traceway.fbasedataid", "is not null", null);
		QFilter qf4 = new QFilter("tracerange.fbasedataid", "is not null", null);
		// Existence test before metadata and configuration are loaded; getFieldMap repeats the
		// same three filters with loadSingle.
		if (!QueryServiceHelper.exists("bd_manustrconfig", new QFilter[] { qf, qf1, qf2 })) {
			return;
		}

		// The bill's top-level properties let getEntryFields tell entry fields from header fields.
		MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(this.entityKey);
		DataEntityPropertyCollection properties = appBillMainType.getProperties();
		// getFieldMap adds one element to each of these lists, plus the returned fieldMapList, per
		// configuration entry for this bill, so index i refers to the same entry in all of them.
		// Every removal below is applied to all of them together to keep them aligned.
		List<Map<String, String>> ischeckMapList = new ArrayList<>();
		List<ConfigEntryEntity> configList = new ArrayList<>();
		Long stepStartTime = System.currentTimeMillis();
		List<Map<String, String>> fieldMapList = getFieldMap(ischeckMapList, configList);
		log.warn("--------CheckMTOStrategyValidator getFieldMap End------------"
				+ (System.currentTimeMillis() - stepStartTime) / 1000 + "s");
		// Every strategy dimension is read so that an option variable named notcheck_ plus its
		// lowercased number, e.g. notcheck_gz001 for GZ001, turns that dimension off in every
		// configuration entry. The dimension is then neither read from the bill nor matched as a
		// trace way.
		DataSet queryDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_manustrategydim",
				"id,number", new QFilter[] { new QFilter("id", "is not null", "") }, null);
		for (Row row : queryDataSet) {
			if (this.getOption().getVariables().containsKey("notcheck_" + row.getString("number").toLowerCase())) {
				for (int i = 0, n = ischeckMapList.size(); i < n; i++) {
					ischeckMapList.get(i).remove(row.getString("number"));
					fieldMapList.get(i).remove(row.getString("number"));
					configList.get(i).getFields().remove(row.getString("number"));
				}
			}
		}
		queryDataSet.close();

		// Walks backwards so that removing index i does not shift entries not yet visited. An
		// empty check map means the entry maps only inventory dimensions or had all others turned
		// off, so it has nothing to check.
		for (int i = ischeckMapList.size() - 1; i >= 0; i--) {
			if (ischeckMapList.get(i).isEmpty()) {
				fieldMapList.remove(i);
				ischeckMapList.remove(i);
				configList.remove(i);
			}
		}
		// Nothing left to check, so no data sets are built.
		if (ischeckMapList.isEmpty()) {
			return;
		}

		// Counts joined rows that matched a loaded strategy, including rows later skipped by trace
		// range; the count goes only into the final log line.
		int rowCount = 0;
		for (int i = 0, n = fieldMapList.size(); i < n; i++) {
			Map<String, String> fieldMap = fieldMapList.get(i);
			ConfigEntryEntity configEntity = configList.get(i);
			Map<String, String> headMap = new HashMap<>(8);
			Map<String, String> entryMap = new HashMap<>(8);

			// Fills headMap and entryMap and returns the entry and subentry keys and display
			// names. Empty display names fall back to generic labels in the messages.
			Map<String, String> entryEntityMap = getEntryFields(headMap, entryMap, fieldMap, properties);
			String entryName = "".equals(entryEntityMap.get("entryname")) ? "单据体" : entryEntityMap.get("entryname");
			String subentryName = "".equals(entryEntityMap.get("subentryname")) ? "子单据体"
					: entryEntityMap.get("subentryname");
			// Rows can be tied to inventory info through the inventory dimension, or through both
			// organisation and material; an entry that maps none of these is skipped.
			boolean isOrgOrMaterialMissing = fieldMap.get(GZ005) == null || fieldMap.get(GZ004) == null;
			if (isOrgOrMaterialMissing && fieldMap.get(GZ007) == null) {
				continue;
			}
			// With an inventory field mapped, each row's strategy is read from the inventory
			// record whose id the row carries.
			if (fieldMap.get(GZ007) != null && !"".equals(fieldMap.get(GZ007))) {
				stepStartTime = System.currentTimeMillis();
				try (AlgoContext context = Algo.newContext()) {
					// buildBillDataSet fills invSet with the inventory ids it reads as a side
					// effect, so it must run before the inventory query uses the set.
					Set<Object> invSet = new HashSet<>(dataEntities.length);
					// 单据数据转为数据集
					DataSet billDataSet = this.buildBillDataSet(entryEntityMap.get("entry"),
							entryEntityMap.get("subentry"), headMap, entryMap, invSet);

					// 库存信息
					DataSet invDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
							"bd_materialinventoryinfo", "id invid,manustrategy", new QFilter[] { qf, qf1,
									new QFilter("id", "in", invSet) },
							null);
					// The left join keeps every bill row; a row whose materialinv matched no
					// inventory record gets null invid and manustrategy.
					DataSet finish = billDataSet.leftJoin(invDataSet).select(new String[] { "seq", "org", "materialinv",
							"tracknumber", "project", "configcode", "entryseq", "key_subentryseq", "invid",
							"manustrategy" }).on("materialinv", "invid").finish();
					finish = finish.where("manustrategy != 0 or manustrategy != null");
					// 制造策略
					DynamicObject[] load = BusinessDataServiceHelper.load("bd_manustrategy",
							"id,traceway,tracerange", new QFilter[] { qf, qf1, qf3, qf4 });
					// Each strategy filters a copy of the joined set to its own rows, so finish
					// can still be filtered for the next strategy.
					for (DynamicObject obj : load) {
						DataSet dataSet = finish.copy().where("manustrategy = " + obj.getPkValue());
						if (!dataSet.isEmpty()) {
							for (Row row : dataSet) {
								rowCount++;
								// The trace range holds domain ids, and a row is checked only when
								// its strategy's range contains this configuration entry's domain.
								// E.g. a range of {1, 2} with domain 3 skips the row.
								Set<Long> rangeSet = obj.getDynamicObjectCollection("tracerange").stream()
										.map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toSet());
								if (!rangeSet.contains(configEntity.getDomain())) {
									continue;
								}
								Set<String> fields = configEntity.getFields();
								// Trace way numbers are matched against the entry's dimension
								// codes, so a way is enforced only when the configuration maps
								// that dimension and it was not turned off.
								Set<String> waySet = obj.getDynamicObjectCollection("traceway").stream()
										.map(x -> x.getString("fbasedataid.number")).collect(Collectors.toSet());
								waySet.forEach(traceway -> {
									if (fields.contains(traceway)) {
										if (GZ001.equals(traceway)) {
											// The message shape follows where the row came from:
											// no entryseq means a bill-level row, entryseq alone
											// means an entry row, and both mean a subentry row.
											// key_seq is the bill's index in dataEntities, as set
											// by buildBillDataSet.
											if (row.get(this.key_tracknumber) == null) {
												if (row.get(this.key_entryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															ResManager.loadKDString("请填写“跟踪号”。",
																	"CheckMTOStrategyValidator_0", "bos-ext-mmc"));
												} else if (row.get(this.key_subentryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行:“跟踪号”。",
																	"CheckMTOStrategyValidator_1", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq)));
												} else {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager
																	.loadKDString("请填写“跟踪号”：“%1$s”第%2$s行,“%3$s”第%4$s行。",
																			"CheckMTOStrategyValidator_2", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq), subentryName,
																	row.get(this.key_subentryseq)));
												}
											}
										} else if (GZ002.equals(traceway)) {
											// Same three message shapes as for the tracking
											// number, applied to the project column.
											if (row.get(this.key_project) == null) {
												if (row.get(this.key_entryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															ResManager.loadKDString("请填写“项目号”。",
																	"CheckMTOStrategyValidator_3", "bos-ext-mmc"));
												} else if (row.get(this.key_subentryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行:“项目号”。",
																	"CheckMTOStrategyValidator_4", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq)));
												} else {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager
																	.loadKDString("请填写“项目号”：“%1$s”第%2$s行,“%3$s”第%4$s行。",
																			"CheckMTOStrategyValidator_5", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq), subentryName,
																	row.get(this.key_subentryseq)));
												}
											}
										} else if (GZ003.equals(traceway)) {
											// Same three message shapes, applied to the
											// configuration number column.
											if (row.get(this.key_configcode) == null) {
												if (row.get(this.key_entryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															ResManager.loadKDString("请填写“配置号”。",
																	"CheckMTOStrategyValidator_6", "bos-ext-mmc"));
												} else if (row.get(this.key_subentryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行:“配置号”。",
																	"CheckMTOStrategyValidator_7", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq)));
												} else {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager
																	.loadKDString("请填写“配置号”：“%1$s”第%2$s行,“%3$s”第%4$s行。",
																			"CheckMTOStrategyValidator_8", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq), subentryName,
																	row.get(this.key_subentryseq)));
												}
											}
										}
									}
								});
							}
						}
					}
				}
				// Time taken by the inventory-id branch for this configuration entry.
				log.warn("--------CheckMTOStrategyValidator getFieldMap INVENTORY END------------"
						+ (System.currentTimeMillis() - stepStartTime) / 1000 + "s");
			} else {
				// 无库存信息字段，根据组织、物料查询库存信息
				stepStartTime = System.currentTimeMillis();
				// No inventory field is mapped, so inventory info is queried per organisation for
				// the materials used with it.
				try (AlgoContext context = Algo.newContext()) {
					// invSet is passed only because buildBillDataSet needs it; getEntryFields
					// drops empty mappings, so no GZ007 field is read and the set stays empty.
					Set<Object> invSet = new HashSet<>(dataEntities.length);
					// 单据数据转为数据集
					DataSet billDataSet = this.buildBillDataSet(entryEntityMap.get("entry"),
							entryEntityMap.get("subentry"), headMap, entryMap, invSet);
					// 组织 -> 物料集合
					Map<Long, Set<Long>> org4MaterialMap = new HashMap<>(8);
					// The copy is iterated so that billDataSet can still be used in the join
					// below.
					DataSet billDataSetCopy = billDataSet.copy();
					for (Row row : billDataSetCopy) {
						// Rows missing org or material are left out of the lookup, but they stay
						// in billDataSet and get a null strategy from the left join.
						if (row.getLong(this.key_org) == null || row.getLong(this.key_material) == null) {
							continue;
						}
						Long org = row.getLong(this.key_org);
						Long material = row.getLong(this.key_material);
						// Groups materials by organisation, e.g. rows (10, 5), (10, 6) and (11, 5)
						// give {10: {5, 6}, 11: {5}}, so one query runs per organisation.
						if (org4MaterialMap.containsKey(org)) {
							Set<Long> set = org4MaterialMap.get(org);
							set.add(material);
						} else {
							Set<Long> set = new HashSet<>();
							set.add(material);
							org4MaterialMap.put(org, set);
						}
					}
					// Seed set with the same four columns as each inventory query and one all-null
					// row; each query result is unioned onto it, so build has these columns even
					// when no organisation was collected.
					ArrayList<Field> field = new ArrayList<>();
					field.add(new Field(this.key_org, DateType.LongType, true));
					field.add(new Field(this.key_material, DateType.LongType, true));
					field.add(new Field(this.key_materialinv, DateType.LongType, true));
					field.add(new Field("manustrategy", DateType.LongType, true));
					RowMeta metas = new RowMeta(field.toArray(new Field[] {}));
					Algo algo = Algo.create(this.getClass().getName());
					DataSetBuilder builder = algo.createDataSetBuilder(metas);
					builder.append(new Object[4]);
					DataSet build = builder.build();
					for (Entry<Long, Set<Long>> en : org4MaterialMap.entrySet()) {
						// The use-org base-data filter keeps inventory records available to this
						// organisation. The organisation id is selected as a constant org column,
						// e.g. 10 org, so the result joins back on the bill row's org.
						QFilter qFilterUseOrg = BaseDataServiceHelper.getBaseDataFilter("bd_materialinventoryinfo",
								en.getKey());
						QFilter qFilterMasterid = new QFilter("masterid", "in", en.getValue());
						DataSet invDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
								"bd_materialinventoryinfo", en.getKey() + " org,masterid material,id materialinv,manustrategy",
								new QFilter[] { qf, qf1, qFilterUseOrg, qFilterMasterid }, null);
						build = build.union(invDataSet);
					}
					// 按组织、物料关联库存信息
					DataSet finish = billDataSet
							.leftJoin(build)
							.select(new String[] { this.key_seq, this.key_org, this.key_material, this.key_tracknumber,
									this.key_project, this.key_configcode, this.key_entryseq, this.key_subentryseq },
									new String[] { this.key_materialinv, "manustrategy" })
							.on(this.key_org, this.key_org)
							.on(this.key_material, this.key_material)
							.finish();
					finish = finish.where("manustrategy != 0 or manustrategy != null");
					// 制造策略
					DynamicObject[] load = BusinessDataServiceHelper.load("bd_manustrategy",
							"id,traceway,tracerange", new QFilter[] { qf, qf1, qf3, qf4 });
					// Same strategy loop as in the inventory-id branch, run over the organisation
					// and material join.
					for (DynamicObject obj : load) {
						DataSet dataSet = finish.copy().where("manustrategy = " + obj.getPkValue());
						if (!dataSet.isEmpty()) {
							for (Row row : dataSet) {
								rowCount++;
								Set<Long> rangeSet = obj.getDynamicObjectCollection("tracerange").stream()
										.map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toSet());
								if (!rangeSet.contains(configEntity.getDomain())) {
									continue;
								}
								Set<String> fields = configEntity.getFields();
								Set<String> waySet = obj.getDynamicObjectCollection("traceway").stream()
										.map(x -> x.getString("fbasedataid.number")).collect(Collectors.toSet());
								waySet.forEach(traceway -> {
									if (fields.contains(traceway)) {
										if (GZ001.equals(traceway)) {
											if (row.get(this.key_tracknumber) == null) {
												if (row.get(this.key_entryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															ResManager.loadKDString("请填写“跟踪号”。",
																	"CheckMTOStrategyValidator_0", "bos-ext-mmc"));
												} else if (row.get(this.key_subentryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行:“跟踪号”。",
																	"CheckMTOStrategyValidator_1", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq)));
												} else {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager
																	.loadKDString("请填写“跟踪号”：“%1$s”第%2$s行,“%3$s”第%4$s行。",
																			"CheckMTOStrategyValidator_2", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq), subentryName,
																	row.get(this.key_subentryseq)));
												}
											}
										} else if (GZ002.equals(traceway)) {
											if (row.get(this.key_project) == null) {
												if (row.get(this.key_entryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															ResManager.loadKDString("请填写“项目号”。",
																	"CheckMTOStrategyValidator_3", "bos-ext-mmc"));
												} else if (row.get(this.key_subentryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行:“项目号”。",
																	"CheckMTOStrategyValidator_4", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq)));
												} else {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager
																	.loadKDString("请填写“项目号”：“%1$s”第%2$s行,“%3$s”第%4$s行。",
																			"CheckMTOStrategyValidator_5", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq), subentryName,
																	row.get(this.key_subentryseq)));
												}
											}
										} else if (GZ003.equals(traceway)) {
											if (row.get(this.key_configcode) == null) {
												if (row.get(this.key_entryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															ResManager.loadKDString("请填写“配置号”。",
																	"CheckMTOStrategyValidator_6", "bos-ext-mmc"));
												} else if (row.get(this.key_subentryseq) == null) {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行:“配置号”。",
																	"CheckMTOStrategyValidator_7", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq)));
												} else {
													this.addErrorMessage(this.dataEntities[row.getInteger(this.key_seq)],
															String.format(ResManager
																	.loadKDString("请填写“配置号”：“%1$s”第%2$s行,“%3$s”第%4$s行。",
																			"CheckMTOStrategyValidator_8", "bos-ext-mmc"),
																	entryName, row.get(this.key_entryseq), subentryName,
																	row.get(this.key_subentryseq)));
												}
											}
										}
									}
								});
							}
						}
					}
				}
				// Time taken by the organisation and material branch for this configuration entry.
				log.warn("--------CheckMTOStrategyValidator getFieldMap MATERIAL END------------"
						+ (System.currentTimeMillis() - stepStartTime) / 1000 + "s");
			}
		}
		// Final log with the matched row count and the total seconds since validate began.
		log.warn(String.format("--------CheckMTOStrategyValidator END ROW:%s------------%ss", rowCount,
				(System.currentTimeMillis() - startTime) / 1000));

	}

	/**
	 * Column names of the bill data set. The subentry column is literally named key_subentryseq,
	 * and the inventory-id branch also selects it by that literal name.
	 */
	private final String key_seq = "seq";
	private final String key_org = "org";
	private final String key_materialinv = "materialinv";
	private final String key_tracknumber = "tracknumber";
	private final String key_project = "project";
	private final String key_material = "material";
	private final String key_entryseq = "entryseq";
	private final String key_subentryseq = "key_subentryseq";
	private final String key_configcode = "configcode";

	/**
	 * The field order fixes the rowData slots that buildBillDataSet and setRowData write: 0 seq, 1
	 * org, 2 materialinv, 3 tracknumber, 4 project, 5 material, 6 entryseq, 7 subentryseq and 8
	 * configcode.
	 */
	private DataSetBuilder createBuilder() {
		ArrayList<Field> fields = new ArrayList<>();
		fields.add(new Field(this.key_seq, DateType.IntegerType, true));
		fields.add(new Field(this.key_org, DateType.LongType, true));
		fields.add(new Field(this.key_materialinv, DateType.LongType, true));
		fields.add(new Field(this.key_tracknumber, DateType.StringType, true));
		fields.add(new Field(this.key_project, DateType.StringType, true));
		fields.add(new Field(this.key_material, DateType.LongType, true));
		fields.add(new Field(this.key_entryseq, DateType.IntegerType, true));
		fields.add(new Field(this.key_subentryseq, DateType.IntegerType, true));
		fields.add(new Field(this.key_configcode, DateType.StringType, true));
		RowMeta metas = new RowMeta(fields.toArray(new Field[] {}));
		Algo algo = Algo.create(this.getClass().getName());
		return algo.createDataSetBuilder(metas);
	}

	/**
	 * Turns dataEntities into rows. Each row's slot 0 is the bill's array index, so that errors
	 * can be added to the right bill.
	 */
	private DataSet buildBillDataSet(String entryEntity, String subEntryEntity, Map<String, String> headMap,
			Map<String, String> entryMap, Set<Object> invSet) {
		DataSetBuilder builder = this.createBuilder();
		boolean isExist = false;
		String bizTypeName = "";
		List<Long> bizIdList = new ArrayList<>();
		// Both variables are required: the name gives the header property that holds the business
		// type, and the other value is a JSON array of type ids whose bills are skipped.
		if (this.getOption().getVariables().containsKey(NOTCHECK_OTHERS_BIZTYPE)
				&& this.getOption().getVariables().containsKey(NOTCHECK_OTHERS_BIZTYPENAME)) {
			isExist = true;
			bizTypeName = (String) this.getOption().getVariables().get(NOTCHECK_OTHERS_BIZTYPENAME);
			bizIdList = SerializationUtils.fromJsonStringToList(
					(String) (this.getOption().getVariables().get(NOTCHECK_OTHERS_BIZTYPE)), Long.class);
		}
		for (int i = 0, n = dataEntities.length; i < n; i++) {
			DynamicObject dataEntity = dataEntities[i].getDataEntity();
			if (isExist) {
				DynamicObject bizType = dataEntity.getDynamicObject(bizTypeName);
				// A skipped bill adds no rows, so none of the checks can report on it.
				if (bizType != null && bizIdList.contains(bizType.getPkValue())) {
					continue;
				}
			}
			// With no entry fields, each bill gives one row of header values; entryseq and
			// subentryseq stay null, so messages name no row.
			if (entryMap.isEmpty()) {
				Object[] rowData = new Object[9];
				rowData[0] = i;
				headMap.forEach((k, v) -> setRowData(invSet, dataEntity, rowData, k, v));
				builder.append(rowData);
			} else {
				// Reads the entry collection named by getEntryFields; a bill with no entry rows
				// adds nothing.
				DynamicObjectCollection col = dataEntity.getDynamicObjectCollection(entryEntity);
				// With a subentry, there is one row per subentry row, and an entry row with no
				// subentry rows adds nothing.
				if (!"".equals(subEntryEntity)) {
					for (DynamicObject entry : col) {
						DynamicObjectCollection subCol = entry.getDynamicObjectCollection(subEntryEntity);
						for (DynamicObject subEntry : subCol) {
							Object[] rowData = new Object[9];
							rowData[0] = i;
							rowData[6] = entry.get("seq");
							rowData[7] = subEntry.get("seq");
							// Header values are written first, so an entry or subentry value
							// mapped to the same dimension overwrites them.
							for (Entry<String, String> e : headMap.entrySet()) {
								if (GZ001.equals(e.getKey())) {
									rowData[3] = dataEntity.get(e.getValue());
								} else if (GZ002.equals(e.getKey())) {
									rowData[4] = dataEntity.get(e.getValue());
								} else if (GZ004.equals(e.getKey())) {
									rowData[1] = dataEntity.get(e.getValue());
								} else if (GZ007.equals(e.getKey())) {
									rowData[2] = dataEntity.get(e.getValue());
									invSet.add(dataEntity.get(e.getValue()));
								} else if (GZ005.equals(e.getKey())) {
									rowData[5] = dataEntity.get(e.getValue());
								} else if (GZ003.equals(e.getKey())) {
									rowData[8] = dataEntity.get(e.getValue());
								}
							}
							for (Entry<String, String> e : entryMap.entrySet()) {
								// entryMap paths already lack the entry prefix. A path under the
								// subentry, e.g. subentry.tracknumber, is read from the subentry
								// row as tracknumber, and any other path is read from the entry
								// row.
								String value = e.getValue().replace(subEntryEntity + ".", "");
								if (e.getValue().startsWith(subEntryEntity)) {
									if (GZ001.equals(e.getKey())) {
										rowData[3] = subEntry.get(value);
									} else if (GZ002.equals(e.getKey())) {
										rowData[4] = subEntry.get(value);
									} else if (GZ004.equals(e.getKey())) {
										rowData[1] = subEntry.get(value);
									} else if (GZ007.equals(e.getKey())) {
										rowData[2] = subEntry.get(value);
										invSet.add(subEntry.get(value));
									} else if (GZ005.equals(e.getKey())) {
										rowData[5] = subEntry.get(value);
									} else if (GZ003.equals(e.getKey())) {
										rowData[8] = subEntry.get(value);
									}
								} else {
									if (GZ001.equals(e.getKey())) {
										rowData[3] = entry.get(e.getValue());
									} else if (GZ002.equals(e.getKey())) {
										rowData[4] = entry.get(e.getValue());
									} else if (GZ004.equals(e.getKey())) {
										rowData[1] = entry.get(e.getValue());
									} else if (GZ007.equals(e.getKey())) {
										rowData[2] = entry.get(e.getValue());
										invSet.add(entry.get(e.getValue()));
									} else if (GZ005.equals(e.getKey())) {
										rowData[5] = entry.get(e.getValue());
									} else if (GZ003.equals(e.getKey())) {
										rowData[8] = entry.get(e.getValue());
									}
								}
							}
							builder.append(rowData);
						}
					}
				} else {
					// Without a subentry there is one row per entry row, and entry values are
					// applied after header values, so they win for the same dimension.
					for (DynamicObject entry : col) {
						Object[] rowData = new Object[9];
						rowData[0] = i;
						rowData[6] = entry.get("seq");
						headMap.forEach((k, v) -> setRowData(invSet, dataEntity, rowData, k, v));
						entryMap.forEach((k, v) -> setRowData(invSet, entry, rowData, k, v));
						builder.append(rowData);
					}
				}
			}
		}
		return builder.build();
	}

	/**
	 * Writes one mapped value into the slot for its dimension code and adds the value read for
	 * GZ007 to invSet; other codes are ignored.
	 */
	private void setRowData(Set<Object> invSet, DynamicObject dataEntity, Object[] rowData, String k, String v) {
		if (GZ001.equals(k)) {
			rowData[3] = dataEntity.get(v);
		} else if (GZ002.equals(k)) {
			rowData[4] = dataEntity.get(v);
		} else if (GZ004.equals(k)) {
			rowData[1] = dataEntity.get(v);
		} else if (GZ007.equals(k)) {
			rowData[2] = dataEntity.get(v);
			invSet.add(dataEntity.get(v));
		} else if (GZ005.equals(k)) {
			rowData[5] = dataEntity.get(v);
		} else if (GZ003.equals(k)) {
			rowData[8] = dataEntity.get(v);
		}
	}

	/**
	 * Sorts each mapped path by its first segment: no dot, or a first segment that is not an
	 * entry, puts the unchanged path in headMap, and an entry puts the rest of the path in
	 * entryMap. E.g. {GZ004: org, GZ001: billentry.tracknumber} gives headMap {GZ004: org},
	 * entryMap {GZ001: tracknumber} and entry billentry.
	 */
	private Map<String, String> getEntryFields(Map<String, String> headMap, Map<String, String> entryMap,
			Map<String, String> fieldMap, DataEntityPropertyCollection properties) {
		String entryEntityName = "", subEntryEntityName = "";
		String entryName = "", subEntryName = "";
		String name = "";
		for (Entry<String, String> en : fieldMap.entrySet()) {
			// An empty mapping lands in neither map, so that dimension is not read from the bill.
			if (en == null || StringUtils.isEmpty(en.getValue())) {
				continue;
			}
			int index = en.getValue().indexOf(".");
			if (index < 0) {
				headMap.put(en.getKey(), en.getValue());
				continue;
			}
			String substring = en.getValue().substring(0, index);
			if (properties.get(substring) instanceof EntryProp) {
				entryMap.put(en.getKey(), en.getValue().substring(index + 1, en.getValue().length()));
				entryEntityName = substring;
				entryName = ((IDataEntityProperty) properties.get(substring)).getDisplayName().toString();
				name = en.getValue().substring(index + 1, en.getValue().length());
				DynamicObjectType propertyType = ((EntryProp) properties.get(substring))
						.getDynamicCollectionItemPropertyType();
				DataEntityPropertyCollection entryProp = propertyType.getProperties();
				// The second segment is looked up on the entry's item type, and counts as a
				// subentry only if it is a SubEntryProp there.
				if (name.indexOf(".") >= 0
						&& entryProp.get(name.substring(0, name.indexOf("."))) instanceof SubEntryProp) {
					subEntryEntityName = name.substring(0, name.indexOf("."));
					subEntryName = ((IDataEntityProperty) entryProp.get(name.substring(0, name.indexOf("."))))
							.getDisplayName().toString();
				}
			} else {
				headMap.put(en.getKey(), en.getValue());
			}
		}
		// If paths point into different entries, the keys and names returned are the last ones set
		// in the map's iteration order; empty strings mean no entry or no subentry.
		Map<String, String> map = new HashMap<>(2);
		map.put("entry", entryEntityName);
		map.put("subentry", subEntryEntityName);
		map.put("entryname", entryName);
		map.put("subentryname", subEntryName);
		return map;
	}

	/**
	 * Loads the configuration and adds exactly one element to ischeckMapList, configList and the
	 * returned list for each entry that targets this bill, keeping them index-aligned. Without a
	 * configuration, all three stay empty.
	 */
	private List<Map<String, String>> getFieldMap(List<Map<String, String>> ischeckMapList,
			List<ConfigEntryEntity> configList) {
		QFilter qf = new QFilter("status", "=", "C");
		QFilter qf1 = new QFilter("enable", "=", "1");
		QFilter qf2 = new QFilter("entryentity.billentity", "=", this.entityKey);
		List<Map<String, String>> fieldMapList = new ArrayList<>();
		DynamicObject load = BusinessDataServiceHelper.loadSingle("bd_manustrconfig",
				"entryentity.domain,entryentity.billentity,entryentity.subentryentity,"
						+ "subentryentity.dimension,subentryentity.field",
				new QFilter[] { qf, qf1, qf2 });
		if (load == null) {
			return fieldMapList;
		}
		DynamicObjectCollection col = load.getDynamicObjectCollection("entryentity");

		for (DynamicObject entry : col) {
			// The configuration loaded may also hold entries for other bills; only this bill's
			// entries are used.
			if (this.entityKey.equals(entry.getString("billentity.id"))) {
				ConfigEntryEntity configEntity = new ConfigEntryEntity();
				// 维度编码 -> 单据字段
				Map<String, String> fieldMap = new HashMap<>(8);
				// validate compares this domain id with the strategies' trace ranges.
				configEntity.setDomain(entry.getLong("domain.id"));
				Set<String> dimensions = new HashSet<>(8);

				Map<String, String> ischeckMap = new HashMap<>(8);
				entry.getDynamicObjectCollection("subentryentity").forEach(subEntry -> {
					// 维度
					String dimension = subEntry.getString("dimension.number");
					// Dimensions in INVENTORY_DIMENSIONS are used to locate inventory and are never
					// required fields. An entry mapping only those ends up with an empty check map and
					// is dropped in validate.
					if (!Arrays.asList(INVENTORY_DIMENSIONS).contains(dimension)) {
						ischeckMap.put(dimension, subEntry.getString("field"));
					}
					// Every dimension, inventory ones included, goes into the field set and
					// fieldMap; if the same dimension appears twice, the later field wins in the
					// maps.
					dimensions.add(dimension);
					fieldMap.put(dimension, subEntry.getString("field"));
				});
				// The field set decides which trace ways are enforced for this entry, and validate
				// removes turned-off dimensions from it.
				configEntity.setFields(dimensions);
				configList.add(configEntity);
				fieldMapList.add(fieldMap);
				ischeckMapList.add(ischeckMap);
			}
		}
		return fieldMapList;
	}

}
