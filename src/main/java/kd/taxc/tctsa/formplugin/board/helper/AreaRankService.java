package kd.taxc.tctsa.formplugin.board.helper;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class AreaRankService extends AbstractRankService {

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        return doGetBaseDataQFilter(view, "taxcarea", "orgattr.fbasedataid");
    }
}
