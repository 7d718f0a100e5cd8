/*
 * Contract for the report plugins that RptDataSetFacility creates by class name.
 */
package kd.taxc.tctsa.common.rpt;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;

import org.apache.commons.lang3.tuple.ImmutablePair;

public interface RptDatasetProcess {

    void showArgView(IFormPlugin plugin, IFormView view);

    ImmutablePair<String, String> showArgViewCallback(Map<String, Object> map);

    /**
     * Receives the cell dataset, the raw cells keyed "entryid#cellnumber", the default-formula
     * values keyed by id, and the configuration record.
     */
    DataSet getValueDataset(DataSet cellDateset, Map<String, String> cellMap, DataSet valueRowWithNoArg, DynamicObject rptConfig);
}
