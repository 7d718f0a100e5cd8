/*
 * Builds the column list for a fetch query. Each configured field becomes a select path chosen
 * from its sub-table and the master table. Properties used by the rule's filter are then added
 * once each. Finally "id" is appended so that rows can be joined by internal id. Subclasses
 * inherit this as the default findSelectFieldList.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.FilterBuilderUtils;

public abstract class AbstractTjsjbFetchSqlService implements TjsjbFetchSqlService {

    @Override
    public List<String> findSelectFieldList(boolean ischild, List<DynamicObject> fields, String masterTbName, String subname, Map<String, String> ruleMap) {
        // masterTbName must be non-null, since its equalsIgnoreCase call below is made for every
        // field.
        List<String> selectFieldList = new ArrayList<>(fields.size());
        for (DynamicObject field : fields) {
            String tbFlag = field.getString("entryentity.fieldsubname");
            String fieldname = field.getString("entryentity.fieldname");
            // For vouchers, voucher-type fields are selected by bare name, and account-view fields
            // are prefixed with subname.
            if ("gl_voucher".equalsIgnoreCase(masterTbName)) {
                if ("gl_vouchertype".equalsIgnoreCase(tbFlag)) {//这里面要查询fieldname，而不是tbFlag
                    selectFieldList.add(fieldname);
                    continue;
                } else if ("bd_accountview".equalsIgnoreCase(tbFlag)) {//科目表单里面的字段
                    selectFieldList.add(subname + "." + fieldname);
                    continue;
                }
            } else if ("gl_balance".equalsIgnoreCase(masterTbName)
                    && ("bd_accountbookstype".equalsIgnoreCase(tbFlag) || "bd_accountview".equalsIgnoreCase(tbFlag))) {
                selectFieldList.add(fieldname);
                continue;
            }
            // A field from another table without a dot is prefixed with its table: master
            // "gl_voucher", tbFlag "bd_customer" and field "name" give "bd_customer.name". A
            // dotted name or a field on the master table is kept as is.
            if (!masterTbName.equalsIgnoreCase(tbFlag) && fieldname.indexOf(".") < 0) {
                selectFieldList.add(tbFlag + "." + fieldname);
            } else {
                selectFieldList.add(fieldname);
            }

        }

        //过滤条件涉及到的字段 也查询
        QFilter qFilter = FilterBuilderUtils.buildFilter(EmptyCheckUtils.isEmpty(ruleMap.get("filterjsond")) ? ruleMap.get("filterJson") : ruleMap.get("filterjsond"), masterTbName);//带表名的
        // The filter comes from "filterjsond", or from "filterJson" when that is empty. Its
        // top-level property and the property of each nested filter are added only if they are not
        // already listed.
        if (null != qFilter) {
            if (!selectFieldList.contains(qFilter.getProperty())) {
                selectFieldList.add(qFilter.getProperty());
            }
            List<QFilter.QFilterNest> qFilters = qFilter.getNests(true);
            if (EmptyCheckUtils.isNotEmpty(qFilters)) {
                for (QFilter.QFilterNest filterNest : qFilters) {
                    String field = filterNest.getFilter().getProperty();
                    if (!selectFieldList.contains(field)) {
                        selectFieldList.add(field);
                    }
                }
            }
        }


        //因为要把根据表类型的根据内码关联查询数据，所以要加Id
        selectFieldList.add("id");
        return selectFieldList;
    }
}
