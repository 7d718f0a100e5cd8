package kd.taxc.tctsa.formplugin.board.helper;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class BizSegmentRankService extends AbstractRankService {

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        return doGetBaseDataQFilter(view, "taxcbiz", "orgattr.fbasedataid");
    }
}
