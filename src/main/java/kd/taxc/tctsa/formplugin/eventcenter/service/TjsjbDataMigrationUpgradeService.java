/*
 * Before upgrade SQL runs, this service migrates audited records (billstatus "C") into write-back
 * beans and hands them to TsjsbWriteBackServiceImpl.startWriteBack. beforeExecuteSqlWithResult
 * picks one handler from taxTypeSelect. Each handler queries one or more source entities, turns
 * each row into beans, and passes the list on. The whole run shares one new transaction, and the
 * result records success or the failure's stack trace. In handleWriteBack, both setWriteBackBeans
 * overloads fan a record out into one bean per tax type id; the static typeList decides which
 * value-added-tax rows get that split.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.tctsa.common.entity.TjsjhwsWriteBackBean;
import kd.taxc.tctsa.common.entity.TjsjjtzjbWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbTaxReportWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.enums.TjsjbFetchEnum;
import kd.taxc.tctsa.common.enums.TjsjbMetadataidEnum;
import kd.taxc.tctsa.common.enums.TjsjjtMetadataidEnum;
import kd.taxc.tctsa.common.enums.ZzsUpdateEnum;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 内置税经办数据迁移
 */


public class TjsjbDataMigrationUpgradeService implements IUpgradeService {

	private static final Log logger = LogFactory.getLog(TjsjbDataMigrationUpgradeService.class);

	/**
	 * Record types that handleWriteBack splits into several beans, one per tax type id, but only
	 * when taxTypeSelect is "1" and the row's taxtypes is "2"; setWriteBackBeans declares a local
	 * list of the same name that hides this one.
	 */
	private static List<String> typeList = Arrays.asList("fjsf",
			"zzsxgmnsr",
			"zzsybnsr",
			"zzsybnsr_ybhz");

	/**
	 * The result is always returned. It is marked successful only when the chosen handler returns
	 * without throwing; otherwise it carries the stack trace and success false.
	 */
	@Override
    public UpgradeResult beforeExecuteSqlWithResult(String taxTypeSelect, String iteration, String dbKey, String sqlFileName) {

		UpgradeResult result = new UpgradeResult();

		// TX.requiresNew opens a transaction separate from the caller's, and try-with-resources
		// ends it before the result is returned, so every handler's write-backs succeed or fail
		// together.
		try (TXHandle h = TX.requiresNew()) {
			try {
				logger.info("升级开始执行");

				// Start time in milliseconds, used only for the elapsed-time log after the handler
				// returns.
				long start = System.currentTimeMillis();

				// Codes are matched as exact strings. Any value not listed here, null included,
				// goes to handleWriteBack.
				if ("6".equals(taxTypeSelect)){
					//申报表
					handleTaxReportWriteBack();
				}else if ("14".equals(taxTypeSelect)) {
					//集团
					handleJtWriteBack();
				}else if ("15".equals(taxTypeSelect)) {
					//海外
					handleHwsWriteBack();
				}else if ("tcnfep_2".equals(taxTypeSelect) || "tcnfep_3".equals(taxTypeSelect)){
					// Both tcnfep codes share one handler, which picks its source entity from the
					// code.
					handleTcnfepWriteBack(taxTypeSelect);
				}else {
					handleWriteBack(taxTypeSelect);
				}

				logger.info("升级总体耗时：" + (System.currentTimeMillis() - start));

				result.setLog(ResManager.loadKDString("当前数据升级完毕。", "TjsjbDataMigrationUpgradeService_1", "taxc-tctsa-formplugin"));
				result.setSuccess(true);

			} catch (Exception t) {
				// The same stack-trace text is both logged and placed in the result log, so the
				// cause shows up wherever the upgrade result is read.
				String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(t);
				logger.error("数据反写出现异常:" + exceptionStackTraceMessage);
				result.setLog(exceptionStackTraceMessage);
				result.setSuccess(false);
				// The handle is marked for rollback, so write-backs already done for earlier
				// groups are undone, and the failure result is returned.
				h.markRollback();
			}
		}
		return result;
	}

	/**
	 * Only audited rows of type dkdj or kjqysds are read: "tcnfep_2" reads tcvat_nsrxx by type,
	 * and any other code reads tpo_declare_main_tsc by templatetype. Each bean gets only the type,
	 * org, id and a metadata id; dates, tax type and status are left null. dkdj maps to the dkdj
	 * metadata id and every other type to the kj one.
	 */
	private void handleTcnfepWriteBack(String taxTypeSelect) {
		// This empty list is always replaced by the stream result in one of the two branches.
		List<TsjsbWriteBackBean> writeBackBeans = new ArrayList<>(8);
		if ("tcnfep_2".equals(taxTypeSelect)) {//申报管理
			QFilter mainFilter = (new QFilter("type", "in", Arrays.asList("dkdj", "kjqysds"))).and("billstatus", "=", "C");
			DynamicObjectCollection tcvatNsrxxList = QueryServiceHelper.query("tcvat_nsrxx", "id,billstatus,skssqq,skssqz,org,datatype,billno,type", mainFilter.toArray());
			// 数据转换
			 writeBackBeans = tcvatNsrxxList.stream().map(dyo ->
					 new TsjsbWriteBackBean(null,null,"0",
					dyo.getString("type"),
						dyo.getLong("org"),
						null,
						dyo.getLong("id"),
						null,
						null,
						null,
						null,
						"",
						null,
						"dkdj".equals(dyo.getString("type"))?"tcnfep_dkdj_declare_main":"tcnfep_kj_declare_main")).collect(Collectors.toList());
		}else {
			QFilter mainFilter = (new QFilter("templatetype", "in", Arrays.asList("dkdj", "kjqysds"))).and("billstatus", "=", "C");
			DynamicObjectCollection tpoDeclareMainTscList = QueryServiceHelper.query("tpo_declare_main_tsc", "id,billstatus,skssqq,skssqz,org,datatype,billno,templatetype", mainFilter.toArray());
			// 数据转换
			writeBackBeans = tpoDeclareMainTscList.stream().map(dyo ->
					new TsjsbWriteBackBean(null,null,"0",
							dyo.getString("templatetype"),
							dyo.getLong("org"),
							null,
							dyo.getLong("id"),
							null,
							null,
							null,
							null,
							"",
							null,
							"dkdj".equals(dyo.getString("templatetype"))?"tcnfep_dkdj_decl_main_new":"tcnfep_kj_decl_main_new")).collect(Collectors.toList());
		}
		// Grouping by the bean's type means startWriteBack runs once per distinct type. For
		// example, rows dkdj, kjqysds, dkdj give two calls, one with two beans and one with a
		// single bean.
		Map<String, List<TsjsbWriteBackBean>> groupBeans = writeBackBeans.stream()
				.collect(Collectors.groupingBy(TsjsbWriteBackBean::getType));
		for (Map.Entry<String, List<TsjsbWriteBackBean>> entry : groupBeans.entrySet()) {
			// groupingBy returns a hash map, so the order of these calls across types is not
			// fixed.
			TsjsbWriteBackServiceImpl.startWriteBack(entry.getValue(), "2", null, "1",null);
		}
	}


	/**
	 * Reads audited tcvat_nsrxx rows whose type is among the declaration types for taxTypeSelect.
	 * It returns without calling startWriteBack when nothing matches.
	 */
	private static void handleWriteBack(String taxTypeSelect) {
		QFilter typeFilter = new QFilter("type", "in", Arrays.asList(TjsjbFetchEnum.getDeclarationType(taxTypeSelect)));
		QFilter statusFilter = new QFilter("billstatus", "=", "C");

		QFilter[] qfilters = new QFilter[]{typeFilter, statusFilter};
		DynamicObjectCollection tcvatNsrxxList = QueryServiceHelper.query("tcvat_nsrxx", "id,type,billstatus,skssqq,skssqz,org,datatype,billno,entryentity.taxtypes as taxtypes,serialno", qfilters);
		if (CollectionUtils.isEmpty(tcvatNsrxxList)) {
			return;
		}
		// 数据分类
		List<TsjsbWriteBackBean> writeBackBeans = new ArrayList<>(16);
		// How a row is turned into beans depends on the selected code. "1" can split a row, "2"
		// forces tax type "3", and "3" handles ccxws apart from the rest. Any other code derives
		// the tax type from the row's type prefix; if that gives "7", the row becomes two beans,
		// "7" and "9".
		for (DynamicObject dyo : tcvatNsrxxList) {
			// 如果查出来是增值税 税种拆分最小的单位是2
			if ("1".equals(taxTypeSelect)) {
				// Trace: taxTypeSelect "1", type "zzsybnsr", taxtypes "2". The row is passed on
				// with old id "1" and the split flag set, so it yields one bean per id in
				// getTaxtypeidListByType("1") other than 1.
				if (typeList.contains(dyo.getString("type")) && "2".equals(dyo.getString("taxtypes"))) {
					setWriteBackBeans(dyo,writeBackBeans, taxTypeSelect,true,false);
				}else {
					// In the unsplit path the tax type comes from the taxtypes code, and that same
					// value feeds the metadata id lookup, giving one bean per row.
					writeBackBeans.add(new TsjsbWriteBackBean(dyo.getDate("skssqq"), dyo.getDate("skssqz"),"0",
							dyo.getString("type"),
							dyo.getLong("org"),
							ZzsUpdateEnum.getTaxTypeByCode(dyo.getString("taxtypes")),
							dyo.getLong("id"),
							dyo.getString("billstatus"),
							dyo.getString("datatype"),
							dyo.getString("billno"),
							BigDecimal.ZERO,
							"",
							dyo.getString("serialno"),
							TjsjbMetadataidEnum.getMetaDataidByType(ZzsUpdateEnum.getTaxTypeByCode(dyo.getString("taxtypes")), dyo.getString("type"))));
				}
			} else if ("2".equals(taxTypeSelect)){
				// Every row gets tax type "3" whatever its type. No split flag is set and "3" is
				// not "7", so each row gives exactly one bean.
				setWriteBackBeans(dyo,writeBackBeans, "3",false,false);
			} else if ("3".equals(taxTypeSelect)) {
				// ccxws rows keep tax type "3", and with isccxws set their metadata id is looked
				// up with the fixed type "ccxws". Since the split flag is false, no row is split
				// here.
				if ("ccxws".equals(dyo.getString("type"))){
					setWriteBackBeans(dyo,writeBackBeans, taxTypeSelect,false,true);
				}else{
					setWriteBackBeans(dyo,writeBackBeans, TctsaTypeEnum.getTaxTypeByTaxPre(dyo.getString("type")),false,false);
				}
			}else {
				setWriteBackBeans(dyo,writeBackBeans, TctsaTypeEnum.getTaxTypeByTaxPre(dyo.getString("type")),false,false);
			}
		}

		// All beans go in a single call, together with the tax type id list for the selected code.
		TsjsbWriteBackServiceImpl.startWriteBack(writeBackBeans,"2", TjsjbFetchEnum.getTaxtypeidListByType(taxTypeSelect), "1",null);
	}

	/**
	 * Merges two sources into one list. The first is audited draft lists with purpose nssb and
	 * taxsystem other than 1. The second is pay or refund bills with datasouce "2". A single call
	 * then passes them on with the tax category ids whose taxationsysid is not 1.
	 */
	private static void handleHwsWriteBack() {
		QFilter statusFilter = new QFilter("billstatus", "=", "C");
		QFilter taxsysFilter = new QFilter("taxsystem", "!=", 1L);
		QFilter purposeFilter = new QFilter("draftpurpose", "=", "nssb");
		QFilter[] filters = new QFilter[]{statusFilter, taxsysFilter, purposeFilter};
		DynamicObjectCollection draftDyos = QueryServiceHelper.query("gtcp_normal_draft_list", "id,billno,billstatus,org,taxsystem,taxtype,taxareagroup,datatype,skssqq,skssqz", filters);
		List<TjsjhwsWriteBackBean> writeBackBeans = new ArrayList<>(16);
		for (DynamicObject dyo : draftDyos) {
			List<Long> taxAreaGroupIds = new ArrayList<>(8);
			// A draft whose tax type is USA_CIT_TAX_ID gives one bean per gtcp_draft_tab row, each
			// using that row's taxareagroup. Three tab rows give three beans with the same billno
			// and id, and no tab rows gives none. Other drafts give one bean with their own
			// taxareagroup.
			if (TsjsbWriteBackServiceImpl.USA_CIT_TAX_ID == dyo.getLong("taxtype")) {
				QFilter idFilter = new QFilter("draftid", "=", dyo.getLong("id"));
				DynamicObjectCollection taxareaDynamicObjects = QueryServiceHelper.query("gtcp_draft_tab", "id,draftid,tab,taxareagroup", idFilter.toArray());
				taxAreaGroupIds = taxareaDynamicObjects.stream().map(s -> s.getLong("taxareagroup")).collect(Collectors.toList());
			} else {
				taxAreaGroupIds.add(dyo.getLong("taxareagroup"));
			}
			List<TjsjhwsWriteBackBean> beans = taxAreaGroupIds.stream().map(taxAreaGroupId -> new TjsjhwsWriteBackBean(
					dyo.getString("billno"),
					dyo.getLong("org"),
					dyo.getLong("taxsystem"),
					dyo.getLong("taxtype"),
					taxAreaGroupId,
					dyo.getDate("skssqq"),
					dyo.getDate("skssqz"),
					"4",
					null,
					dyo.getLong("id"),
					"C",
					dyo.getString("datatype")
			)).collect(Collectors.toList());
			writeBackBeans.addAll(beans);
		}
		// Each pay or refund bill gives exactly one bean, with status fixed to "C" and datatype
		// fixed to "1000".
		QFilter hwsTaxPayFilter = new QFilter("payrefstatus", "in", Arrays.asList("pay", "refund")).and("datasouce", "=", "2");
		DynamicObjectCollection payDynamicColl = QueryServiceHelper.query("gtcp_taxpay_refund_bill", "id,amount,payrefunddate,taxestype,billno," +
						"org,taxationsys,taxcategory,taxareagroup,skssqq,skssqz",
				hwsTaxPayFilter.toArray());
		for (DynamicObject taxPay : payDynamicColl) {
			writeBackBeans.add(new TjsjhwsWriteBackBean(
					taxPay.getString("billno"),
					taxPay.getLong("org"),
					taxPay.getLong("taxationsys"),
					taxPay.getLong("taxcategory"),
					taxPay.getLong("taxareagroup"),
					taxPay.getDate("skssqq"),
					taxPay.getDate("skssqz"),
					"4",
					null,
					taxPay.getLong("id"),
					"C",
					"1000"
			));
		}

		QFilter qFilter = new QFilter("taxationsysid","!=",1L);
		List<Long> hwsids = new ArrayList<>(16);
		// Grouping the loaded categories by id leaves each id only once in hwsids. Their order
		// follows hash map key order.
		DynamicObject[] taxCategories = BusinessDataServiceHelper.load("bd_taxcategory", "id,taxationsysid", new QFilter[]{qFilter});
		Map<Long, List<DynamicObject>> idsMap = Arrays.asList(taxCategories).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
		hwsids.addAll(idsMap.keySet());

		TsjsbWriteBackServiceImpl.startWriteBack(writeBackBeans,"2", hwsids, "4",null);
	}

	/**
	 * Merges audited itp_proviston_taxes rows with audited gtcp_normal_jt_list drafts of purpose
	 * sjjt. jtFilter is the only filter in the first query and is reused in the second. All beans
	 * then go to one startWriteBack call.
	 */
	private static void handleJtWriteBack() {

		QFilter jtFilter = new QFilter("billstatus", "=", "C");
		DynamicObjectCollection itpJtDyos = QueryServiceHelper.query("itp_proviston_taxes",
				"id,billno,billstatus,taxorg,accountorg,taxsystem,taxtype,taxarea,provistonitem,startdate,enddate,coins,total,accountsettype",
				jtFilter.toArray());
		List<TjsjjtzjbWriteBackBean> backBeans = new ArrayList<>(16);
		for (DynamicObject dyo : itpJtDyos) {
			backBeans.add(new TjsjjtzjbWriteBackBean(
					dyo.getString("billno"),
					dyo.getLong("taxorg"),
					dyo.getLong("accountorg"),
					dyo.getLong("taxsystem"),
					dyo.getLong("taxtype"),
					dyo.getLong("taxarea"),
					dyo.getLong("provistonitem"),
					dyo.getDate("startdate"),
					dyo.getDate("enddate"),
					dyo.getLong("coins"),
					dyo.getBigDecimal("total"),
					dyo.getString("accountsettype"),
					"3",
					null,
					dyo.getLong("id"),
					dyo.getString("billstatus"),
					"1",
					"itp_proviston_taxes"
			));
		}

		QFilter purposeFilter = new QFilter("draftpurpose", "=", "sjjt");
		QFilter[] filters = new QFilter[]{jtFilter, purposeFilter};
		DynamicObjectCollection gtcpJtDyos = QueryServiceHelper.query("gtcp_normal_jt_list",
				"id,billno,billstatus,org,taxsystem,taxtype,taxareagroup,datatype,skssqq,skssqz,accountsettype,taxsystem.currency",
				filters);
		for (DynamicObject dyo : gtcpJtDyos) {

			// Drafts of tax type USA_CIT_TAX_ID give no bean here at all, unlike the overseas
			// handler, which expands them per tab row.
			if (TsjsbWriteBackServiceImpl.USA_CIT_TAX_ID == dyo.getLong("taxtype")) {
				continue;
			}
			// org fills both places that took taxorg and accountorg in the loop above, and the
			// provision item and total are null. The metadata id is the entity name itself unless
			// taxsystem is 1, in which case it is looked up from TjsjjtMetadataidEnum by the tax
			// type id as text.
			backBeans.add(new TjsjjtzjbWriteBackBean(
					dyo.getString("billno"),
					dyo.getLong("org"),
					dyo.getLong("org"),
					dyo.getLong("taxsystem"),
					dyo.getLong("taxtype"),
					dyo.getLong("taxareagroup"),
					null,
					dyo.getDate("skssqq"),
					dyo.getDate("skssqz"),
					dyo.getLong("taxsystem.currency"),
					null,
					dyo.getString("accountsettype"),
					"2",
					null,
					dyo.getLong("id"),
					dyo.getString("billstatus"),
					"1",
					1L!=dyo.getLong("taxsystem")?"gtcp_normal_jt_list": TjsjjtMetadataidEnum.getMetaDataidByType(String.valueOf(dyo.getLong("taxtype")))
			));
		}
		// The tax type id list is fetched with "14", the same code that sends the dispatch to this
		// handler.
		TsjsbWriteBackServiceImpl.startWriteBack(backBeans,"2", TjsjbFetchEnum.getTaxtypeidListByType("14"),"3",null);
	}

	/**
	 * Each audited row of tctsa_fixed_filling_query becomes one report bean, and all of them go in
	 * a single call. It returns early when no row matches.
	 */
	private static void handleTaxReportWriteBack() {
		QFilter statusQ = new QFilter("billstatus", "=", "C");

		QFilter[] qfilters = new QFilter[]{statusQ};
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctsa_fixed_filling_query",
				"id,taxtype,billstatus,skssqq,skssqz,org,number,billno,fillperiod,tstatus,sbbid", qfilters);

		if (CollectionUtils.isEmpty(dynamicObjects)) {
			return;
		}

		// 数据分类
		List<TsjsbTaxReportWriteBackBean> backBeans = dynamicObjects.stream()
				.map(d -> new TsjsbTaxReportWriteBackBean(
						d.getDate("skssqq"),
						d.getDate("skssqz"),
						"1",
						d.getLong("org"),
						d.getString("taxtype"),
						d.getLong("id"),
						d.getString("billstatus"),
						"1",
						d.getString("tstatus"),
						d.getLong("sbbid") ))
				.collect(Collectors.toList());

		TsjsbWriteBackServiceImpl.startWriteBack(backBeans,"2", null, "2",null);
	}

	/**
	 * Splitting happens only when the flag is true and the old id is "1" or "3", and id 1 itself
	 * is skipped. Old id "7" always gives two beans, "7" and "9". Anything else gives one bean
	 * with the id unchanged.
	 */
	private static void setWriteBackBeans(DynamicObject nsrxxDyo,List<TsjsbWriteBackBean> writeBackBeans,String oldTaxTypeIdStr,Boolean iszzsorccxws,boolean isccxws) {

		if (iszzsorccxws && ("1".equals(oldTaxTypeIdStr) || "3".equals(oldTaxTypeIdStr))){
			List<Long> typeids = TjsjbFetchEnum.getTaxtypeidListByType(oldTaxTypeIdStr);
			for (Long taxTypeId : typeids) {
				// The Long element is unboxed here, so this compares by value.
				if (taxTypeId != 1L)
					setWriteBackBeans(writeBackBeans, String.valueOf(taxTypeId),nsrxxDyo,isccxws);
			}
		}else if ("7".equals(oldTaxTypeIdStr)){
			List<String> typeList = Arrays.asList("7", "9");
			for (String typeid : typeList) {
				setWriteBackBeans(writeBackBeans,typeid,nsrxxDyo,isccxws);
			}
		}else{
			setWriteBackBeans(writeBackBeans,oldTaxTypeIdStr,nsrxxDyo,isccxws);
		}
	}

	/**
	 * Adds one bean. The metadata id is looked up with type "ccxws" when isccxws is set, and with
	 * the record's own type otherwise.
	 */
	private static void setWriteBackBeans(List<TsjsbWriteBackBean> writeBackBeans,String taxTypeIdStr,DynamicObject nsrxxDyo,boolean isccxws) {
		writeBackBeans.add(new TsjsbWriteBackBean(nsrxxDyo.getDate("skssqq"), nsrxxDyo.getDate("skssqz"),"0",
				nsrxxDyo.getString("type"),
				nsrxxDyo.getLong("org"),
				taxTypeIdStr,
				nsrxxDyo.getLong("id"),
				nsrxxDyo.getString("billstatus"),
				nsrxxDyo.getString("datatype"),
				nsrxxDyo.getString("billno"),
				BigDecimal.ZERO,
				"",
				nsrxxDyo.getString("serialno"),
				isccxws?TjsjbMetadataidEnum.getMetaDataidByType(taxTypeIdStr,"ccxws"):TjsjbMetadataidEnum.getMetaDataidByType(taxTypeIdStr, nsrxxDyo.getString("type"))));
	}

}
