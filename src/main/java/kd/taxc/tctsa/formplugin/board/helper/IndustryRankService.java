/*
 * Industry ranking: base data is filtered from the view's hangye field against codeandname,
 * records are grouped by their top industry, and the lookup map is built from bd_industry.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IndustryRankService extends AbstractRankService {

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        return doGetBaseDataQFilter(view, "hangye", "codeandname");
    }

    @Override
    protected DynamicObject findGroup(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap) {
        return findTopIndustry(taxmain, key2InfoMap);
    }

    @Override
    protected Map<String, DynamicObject> getKey2InfoMap() {
        // Every industry is keyed by its id, and top-level ones, whose longnumber has no dot, are
        // also keyed by longnumber. E.g. longnumber "31" is keyed under its id and under "31",
        // while "31.02" is keyed only by id.
        Map<String, DynamicObject> key2InfoMap = new HashMap<>();
        for (DynamicObject industry : QueryServiceHelper.query("bd_industry", "id,name,longnumber", null)) {
            key2InfoMap.put(industry.getString("id"), industry);
            if (!industry.getString("longnumber").contains(".")) {
                key2InfoMap.put(industry.getString("longnumber"), industry);
            }
        }
        return key2InfoMap;
    }
}
