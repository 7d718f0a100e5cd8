/*
 * Upgrade hook that migrates preferential-detail data before the upgrade SQL runs. It loads the
 * tcvat_nsrxx declarations with status C whose type is among those mapped from the selected tax
 * type. Each declaration becomes a TsjsbWriteBackBean, and the whole list goes to the write-back
 * service in one call. The work runs in a new transaction. Any exception is logged and returned as
 * the result log with success false, and the transaction is rolled back.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.enums.TjsjbFetchEnum;
import kd.taxc.tctsa.common.enums.TjsjbMetadataidEnum;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TyhmxWriteBackServiceImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 优惠明细数据迁移
 */
public class TyhmxDataMigrationUpgradeService implements IUpgradeService {

	private static final Log logger = LogFactory.getLog(TyhmxDataMigrationUpgradeService.class);

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String taxTypeSelect, String iteration, String dbKey, String sqlFileName) {

		UpgradeResult result = new UpgradeResult();

		// requiresNew keeps this work apart from any outer transaction, so the rollback below
		// undoes only the write-back done here.
		try (TXHandle h = TX.requiresNew()) {
			try {
				logger.info("升级开始执行");

				long start = System.currentTimeMillis();

				handleWriteBack(taxTypeSelect);

				// Elapsed time is logged in milliseconds.
				logger.info("升级总体耗时：" + (System.currentTimeMillis() - start));

				result.setLog(ResManager.loadKDString("当前数据升级完毕。", "TyhmxDataMigrationUpgradeService_1", "taxc-tctsa-formplugin"));
				result.setSuccess(true);

			} catch (Exception t) {
				String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(t);
				logger.error("数据反写出现异常:" + exceptionStackTraceMessage);
				result.setLog(exceptionStackTraceMessage);
				result.setSuccess(false);
				h.markRollback();
			}
		}
		return result;
	}

	private static void handleWriteBack(String taxTypeSelect) {
		// Only declarations whose type is among those mapped from taxTypeSelect, and whose
		// billstatus is C, are migrated.
		QFilter typeFilter = new QFilter("type", "in", Arrays.asList(TjsjbFetchEnum.getDeclarationType(taxTypeSelect)));
		QFilter statusFilter = new QFilter("billstatus", "=", "C");
		// Selects just the fields that the bean construction below reads.
		DynamicObjectCollection tcvatNsrxxList = QueryServiceHelper.query("tcvat_nsrxx", "id,type,billstatus,skssqq,skssqz,org,datatype,billno,serialno", new QFilter[]{typeFilter, statusFilter});
		// 数据转换
		List<TsjsbWriteBackBean> writeBackBeans = tcvatNsrxxList.stream().map(dyo ->
				new TsjsbWriteBackBean(dyo.getDate("skssqq"), dyo.getDate("skssqz"), "0",
						dyo.getString("type"),
						dyo.getLong("org"),
						TctsaTypeEnum.getTaxTypeByTaxPre(dyo.getString("type")),
						dyo.getLong("id"),
						dyo.getString("billstatus"),
						dyo.getString("datatype"),
						dyo.getString("billno"),
						BigDecimal.ZERO,
						"",
						dyo.getString("serialno"),
						TjsjbMetadataidEnum.getMetaDataidByType(TctsaTypeEnum.getTaxTypeByTaxPre(dyo.getString("type")), dyo.getString("type")))).collect(Collectors.toList());

		// Each bean carries the declaration's period, type, org, id, status, data type, bill
		// number and serial number. The tax type and metadata id are derived from the type prefix,
		// with "0", a zero amount and an empty string in the other slots. An empty query result
		// gives an empty list.
		TyhmxWriteBackServiceImpl.startWriteBack(writeBackBeans, "2", null, null);
	}
}
