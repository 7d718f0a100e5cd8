package kd.taxc.tctsa.formplugin.board.helper;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public interface RankService {

    void jumpToFullBoard(IFormView view);

    QFilter getBaseDataQFilter(IFormView view);
}
