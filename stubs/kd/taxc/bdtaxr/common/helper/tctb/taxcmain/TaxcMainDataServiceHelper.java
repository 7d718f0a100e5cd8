// Stand-in for the base-tax module: tax main records of orgs, whatever their status.
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {

    public static TaxResult<List<DynamicObject>> queryTaxcMainByOrgIdsWithNoStatus(List<Long> orgIds, Long taxationsysId) {
        QFilter filter = new QFilter("orgid", "in", orgIds).and("taxationsys", "=", taxationsysId);
        return new TaxResult<>(new ArrayList<>(QueryServiceHelper.query("tctb_tax_main", "orgid.id,taxoffice.id", filter.toArray())));
    }
}
