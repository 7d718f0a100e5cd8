/*
 * Controls the report items list that sits beside a tree view. On the first bind it caches how
 * many report items exist, and after an "ADDNEW" dialog closes it compares the new count with that
 * baseline to decide whether to show a save notice. It renders the "label" text column by looking
 * up label names for each row. It restores the label filter default from the page cache, and it
 * records the clicked tree node in the page cache.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 申报项目表单插件类
 */
public class ReportItemsListPlugin extends AbstractListPlugin implements TreeNodeClickListener {

	/**
	 * 页面注册各种事件监听类
	 */
	public void initialize() {
		// Registers this plugin for clicks on "treeview"; without this, treeNodeClick would never
		// run.
		TreeView tree = getView().getControl("treeview");
		tree.addTreeNodeClickListener(this);
	}

	@Override
	public void beforeBindData(EventObject e) {
		// The count is taken only when no baseline is cached, so later binds keep the baseline
		// that dataAdded compares against.
		if(null == this.getPageCache().get("treeItmesSize")){
			// 记录当前申报项目数量
			this.getPageCache().put("treeItmesSize",String.valueOf(QueryServiceHelper.query("tctsa_report_items", "id", null).size()));
		}
		// 从申报项目分配页面打开时为查看状态
		if ("tctsa_report_item_assign".equals(this.getView().getFormShowParameter().getParentFormId())) {
			this.getPageCache().put("status", "view");
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		CommonFilterColumn commonFilterColumn = new CommonFilterColumn("labelid.number");
		commonFilterColumn.setMulti(true);
		args.addFilterColumn(commonFilterColumn);
		commonFilterColumn.setCaption(new LocaleString(ResManager.loadKDString("标签", "ReportItemsListPlugin_0", "taxc-tctsa-formplugin")));
		// Same rule as in the fill list: cached label values become defaults only when the first
		// one is non-blank.
		if(!ObjectUtils.isEmpty(this.getPageCache().get("labelId"))){
			List<String> labelIdList = SerializationUtils.fromJsonStringToList(this.getPageCache().get("labelId"), String.class);
			if (CollectionUtils.isNotEmpty(labelIdList) && null!=labelIdList.get(0) && labelIdList.get(0).trim().length()>0) {
				commonFilterColumn.setDefaultValues(labelIdList.toArray());
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		// The success notice needs both the "ADDNEW" action and exactly one new item. Because of
		// short-circuiting, dataAdded (and its baseline update) runs only for "ADDNEW". The view
		// is refreshed for every callback.
		if (event.getActionId().equals("ADDNEW") && dataAdded()) {
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ReportItemsListPlugin_2", "taxc-tctsa-formplugin"));
		}
		this.getView().updateView();
	}

	/**
	 * Reads the cached baseline, counts the items now, stores that count as the new baseline and
	 * returns true only when the difference is 1. Baseline 10 and current 11 gives true; a current
	 * count of 12 or 10 gives false. The baseline moves to the current count either way.
	 */
	private boolean dataAdded() {
		int originSize = Integer.parseInt(this.getPageCache().get("treeItmesSize"));
		int currentSize = QueryServiceHelper.query("tctsa_report_items", "id", null).size();
		this.getPageCache().put("treeItmesSize", String.valueOf(currentSize));
		return 1 == currentSize - originSize;
	}

	@Override
	public void packageData(PackageDataEvent event) {
		Object source = event.getSource();
		// Only the dynamic text column keyed "label" is formatted here; other columns keep their
		// packaged values.
		if (source instanceof DynamicTextColumnDesc) {
			String key = ((DynamicTextColumnDesc) source).getKey();
			if ("label".equals(key)) {
				packageLabel(event);
			}
		}
	}

	/**
	 * Queries this item's label entry rows, then looks up each label's name in "t_tctb_label_info"
	 * one query at a time. Labels with no match are skipped, names are joined with commas
	 * ("Tax,Audit"), and a row without labels shows an empty string.
	 */
	private void packageLabel(PackageDataEvent e) {
		DynamicObject rowData = e.getRowData();
		Object primaryKeyValue = rowData.get("id");
		QFilter qFilter = new QFilter("id", "=", primaryKeyValue);
		DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("tctsa_report_items", "labelentity.labelid", new QFilter[]{qFilter});
		List<String> list = new ArrayList<>();
		for (DynamicObject dynamicObject : dynamicObjectCollection) {
			Object id = dynamicObject.get("labelentity.labelid");
			QFilter q = new QFilter("id", "=", id);
			DynamicObject object = QueryServiceHelper.queryOne("t_tctb_label_info", "name", new QFilter[]{q});
			if(object!=null){
				String name = object.getString("name");
				list.add(name);
			}
		}
		e.setFormatValue(String.join(",", list));
	}

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		// The clicked node id is cast to String and kept under "nodeId", and each click replaces
		// the previous one.
		String nodeId = (String) evt.getNodeId();
		this.getPageCache().put("nodeId",nodeId);
	}
}
