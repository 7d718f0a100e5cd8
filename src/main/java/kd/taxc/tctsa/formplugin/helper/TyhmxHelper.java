/*
 * Syncs the tctsa_preferentdetail record for one write-back bean, matched on org, declaration
 * type, tax category, and period start and end. Status A deletes matching records. Status C loads
 * or creates the record, recomputes its discount totals from its entry rows and saves it. Any
 * other status changes nothing.
 */
package kd.taxc.tctsa.formplugin.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.util.StringUtil;

public class TyhmxHelper {

    private static final String PREFERENTDETAIL = "tctsa_preferentdetail";

    public static void inTsjsbWriteBackBean(Object bean, String bizType) {
        TsjsbWriteBackBean writeBackBean = (TsjsbWriteBackBean) bean;
        // Without a tax type there is no tax category to match on, so nothing is touched; a
        // non-numeric tax type makes Long.parseLong throw.
        if (StringUtil.isEmpty(writeBackBean.getTaxtype())) {
            return;
        }
        QFilter filter = new QFilter("org", "=", writeBackBean.getOrg())
                .and("type", "=", writeBackBean.getType())
                .and("taxcategoryid", "=", Long.parseLong(writeBackBean.getTaxtype()))
                .and("skssqq", "=", writeBackBean.getSkssqq())
                .and("skssqz", "=", writeBackBean.getSkssqz());
        if ("A".equals(writeBackBean.getBillStatus())) {
            // Deletes every record that matches the filter, not just one.
            DeleteServiceHelper.delete(PREFERENTDETAIL, filter.toArray());
        } else if ("C".equals(writeBackBean.getBillStatus())) {
            DynamicObject detail = BusinessDataServiceHelper.loadSingle(PREFERENTDETAIL, MetadataUtil.getAllSubFieldString(PREFERENTDETAIL), filter.toArray());
            if (detail == null) {
                // A new record is given the same key values the filter matched on, so the next
                // sync for the same bean finds it.
                detail = BusinessDataServiceHelper.newDynamicObject(PREFERENTDETAIL);
                detail.set("org", writeBackBean.getOrg());
                detail.set("type", writeBackBean.getType());
                detail.set("taxcategoryid", Long.parseLong(writeBackBean.getTaxtype()));
                detail.set("skssqq", writeBackBean.getSkssqq());
                detail.set("skssqz", writeBackBean.getSkssqz());
            }
            BigDecimal total = BigDecimal.ZERO;
            for (DynamicObject entry : detail.getDynamicObjectCollection("entryentity")) {
                // Each row adds a quarter of amountincome plus preferenttax; e.g. amountincome
                // 1000 and preferenttax 50 add 250 + 50 = 300.
                total = total.add(entry.getBigDecimal("amountincome").multiply(new BigDecimal("0.25")).add(entry.getBigDecimal("preferenttax")));
            }
            // Both fields get the same total and replace any earlier values.
            detail.set("discountamount", total);
            detail.set("actualdiscount", total);
            SaveServiceHelper.save(new DynamicObject[]{detail});
        }
    }
}
