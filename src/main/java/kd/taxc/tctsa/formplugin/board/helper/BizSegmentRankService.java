/*
 * Business-segment ranking: base data is filtered from the view's taxcbiz field against
 * orgattr.fbasedataid, and each tax-main record is grouped through findBanKuai.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class BizSegmentRankService extends AbstractRankService {

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        return doGetBaseDataQFilter(view, "taxcbiz", "orgattr.fbasedataid");
    }

    @Override
    protected DynamicObject findGroup(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap) {
        return findBanKuai(taxmain, key2InfoMap);
    }
}
