/*
 * Fills each entry row's columns from a fixed filling record once the form's data has been bound.
 * It walks the "entryentity" rows, loads the "tctsa_fixed_filling_query" record each row
 * references, and writes that record's fields into the same row.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class BatchEnterpriseFillItemPlugin extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		// The row index passed to setValue; it advances on both branches, so it always equals the
		// position of the current entry.
		int row = 0;
		for (DynamicObject dynamicObject : entryentity) {
			// Rows that reference no record (id 0) are skipped.
			long id = dynamicObject.getLong("fixedfilling.id");
			if (id == 0) {
				// The index must still advance here, or every later row would be written one
				// position too early.
				row++;
				continue;
			}
			// One load per referenced row, so the number of loads grows with the entry count.
			DynamicObject fixFillingDyo = BusinessDataServiceHelper.loadSingle(id, "tctsa_fixed_filling_query");
			this.getModel().setValue("number",fixFillingDyo.get("number"), row);
			this.getModel().setValue("name",fixFillingDyo.get("name"), row);
			this.getModel().setValue("fillperiod",fixFillingDyo.get("fillperiod"), row);
			this.getModel().setValue("skssqq",fixFillingDyo.get("skssqq"), row);
			this.getModel().setValue("skssqz",fixFillingDyo.get("skssqz"), row);
			// Two fields change name on the way: "org" fills "entryorg" and "modifier" fills
			// "tmodifier".
			this.getModel().setValue("entryorg",fixFillingDyo.get("org"), row);
			this.getModel().setValue("taxtype",fixFillingDyo.get("taxtype"), row);
			this.getModel().setValue("amount",fixFillingDyo.get("amount"), row);
			this.getModel().setValue("decimal",fixFillingDyo.get("decimal"), row);
			this.getModel().setValue("sxcontent",fixFillingDyo.get("sxcontent"), row);
			this.getModel().setValue("datasource",fixFillingDyo.get("datasource"), row);
			this.getModel().setValue("tmodifier",fixFillingDyo.get("modifier"), row);
			try {
				// Labels are copied only when the record's label collection exists and is
				// non-empty, so an empty collection leaves the row's labels as bound.
				if (fixFillingDyo.get("labelid") != null && CollectionUtils.isNotEmpty(fixFillingDyo.getDynamicObjectCollection("labelid"))) {
					this.getModel().setValue("labelid",fixFillingDyo.get("labelid"), row);
				}
			}catch (Exception e1) {}
			this.getModel().setValue("description",fixFillingDyo.get("description"), row);
			row++;
		}
	}
}
