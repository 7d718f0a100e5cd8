package kd.taxc.tctsa.formplugin.board.helper;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class IndustryRankService extends AbstractRankService {

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        return doGetBaseDataQFilter(view, "hangye", "codeandname");
    }
}
