/*
 * Contract for each ranking tab: render the ranking for the selected item, open the full board,
 * and supply the base-data filter used for the view.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.util.ArrayList;

import kd.bos.entity.ListboxItem;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public interface RankService {

    void buildRank(IFormView view, ArrayList<ListboxItem> items, String selectedId);

    void jumpToFullBoard(IFormView view);

    QFilter getBaseDataQFilter(IFormView view);
}
