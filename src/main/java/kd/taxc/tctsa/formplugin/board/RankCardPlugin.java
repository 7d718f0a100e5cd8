/*
 * Drives a ranking card with three list-box tabs: area, business segment and industry. On new data
 * it fills the tabs and renders the ranking for the type the parent view cached under "type", with
 * any "big" prefix stripped. Clicking a tab re-renders for that tab's id. Clicking querymore opens
 * the full board through the service for the id cached as "selectedlistboxid" in this card's own
 * page cache. Each action goes to the RankService that ServiceFactory maps to the id.
 */
package kd.taxc.tctsa.formplugin.board;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ListboxItem;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tctsa.formplugin.board.helper.ServiceFactory;

/**
 * 看板排名卡片：区域、板块、行业排名
 */
public class RankCardPlugin extends AbstractFormPlugin implements ListboxClickListener {

    private static final String LISTBOXAP = "listboxap";
    private static final String QUERYMORE = "querymore";

    @Override
    public void registerListener(EventObject e) {
        // Tab clicks are routed to listboxClick and querymore clicks to click.
        Listbox listbox = getControl(LISTBOXAP);
        listbox.addListboxClickListener(this);
        addClickListeners(QUERYMORE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Listbox listbox = getControl(LISTBOXAP);
        listbox.addItems(getItems());
        // E.g. a cached "bigindustry" renders the industry ranking when the card first opens.
        buildRank(ServiceFactory.bigCard2SmallCard(getView().getParentView().getPageCache().get("type")));
    }

    @Override
    public void listboxClick(ListboxEvent evt) {
        buildRank(evt.getItemId());
    }

    @Override
    public void click(EventObject evt) {
        // The selected tab id is read from this card's page cache, not the parent's.
        ServiceFactory.getServiceFactory(getPageCache().get("selectedlistboxid")).jumpToFullBoard(getView());
    }

    private void buildRank(String type) {
        ServiceFactory.getServiceFactory(type).buildRank(getView(), getItems(), type);
    }

    private ArrayList<ListboxItem> getItems() {
        ArrayList<ListboxItem> items = new ArrayList<>();
        // The item ids double as ServiceFactory keys, because listboxClick passes them straight to
        // it.
        items.add(new ListboxItem("area", ResManager.loadKDString("区域排名", "RankCardPlugin_0", "taxc-tctsa-formplugin")));
        items.add(new ListboxItem("bizsegment", ResManager.loadKDString("板块排名", "RankCardPlugin_1", "taxc-tctsa-formplugin")));
        items.add(new ListboxItem("industry", ResManager.loadKDString("行业排名", "RankCardPlugin_2", "taxc-tctsa-formplugin")));
        return items;
    }
}
