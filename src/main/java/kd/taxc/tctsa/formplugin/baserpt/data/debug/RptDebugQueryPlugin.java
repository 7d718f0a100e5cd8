/*
 * Supplies columns and rows for the debug report. The "Type" custom parameter set by
 * RptDebugPlugin selects one of three tabs: "arg", "cell" or "value". getColumns reloads the
 * configuration record by "id" and derives column definitions from its entity fields, cell entries
 * or value entries. query reads "id" and "Filter" and delegates row building for the same tab to
 * RptDataSetFacility, so the field keys produced here must match the fields those rows carry. Any
 * other type yields no columns and an empty one-column data set.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.debug;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.tctsa.common.rpt.RptDataSetFacility;

import org.apache.commons.collections4.CollectionUtils;

public class RptDebugQueryPlugin extends AbstractReportListDataPlugin {
	private static final String ID = "id";
	private static final Log logger = LogFactory.getLog(RptDebugQueryPlugin.class);
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        // The incoming list is discarded, so the configuration alone decides the columns.
        columns.clear();
        String type = (String)this.getQueryParam().getCustomParam().get("Type");
        // Going through String.valueOf accepts "id" whether it arrives as a String or a Long.
        Long id= Long.parseLong(String.valueOf(this.getQueryParam().getCustomParam().get("id")));
        String plugin = (String)this.getQueryParam().getCustomParam().get("plugin");
        DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(id,"tctsa_rpt_data");
        // On the arg tab every entity field is shown as text, whatever its real type, and the
        // column key is the field id.
        if("arg".equalsIgnoreCase(type)) {
        	List<EntityField> entityFields = RptDataSetFacility.getEntityFields(rptConfig);
        	for(EntityField field : entityFields) {
        		ReportColumn fieldColumn = new ReportColumn();
                fieldColumn.setCaption(new LocaleString(field.getFieldName()));
                fieldColumn.setFieldKey(field.getFieldId());
                fieldColumn.setFieldType("text");
                columns.add(fieldColumn);
        	}
        }else if("cell".equalsIgnoreCase(type)) {
        	DynamicObjectCollection cellEntryentity = rptConfig.getDynamicObjectCollection("cell_entryentity");
        	// With no cell entries the tab gets no columns at all, not even the ID column.
        	if (CollectionUtils.isEmpty(cellEntryentity)) {
                return columns;
            }
        	// Row id column, keyed "id", which RptDebugPlugin.hyperLinkClick reads from the
        	// clicked row.
        	ReportColumn idColumn = new ReportColumn();
            idColumn.setCaption(new LocaleString("ID"));
            idColumn.setFieldKey(ID);
            idColumn.setFieldType("bigint");
            columns.add(idColumn);

        	for(DynamicObject cellEntry : cellEntryentity) {
        		ReportColumn reportColumn = new ReportColumn();
        		String cellType = cellEntry.getString("cell_type");
        		String cellBy = cellEntry.getString("cell_by");
                reportColumn.setCaption(new LocaleString(cellEntry.getString("cell_name")));
                reportColumn.setFieldKey(cellEntry.getString("cell_no"));
                // cell_by "dth" is checked before cell_type, so such a cell is text even if its
                // cell_type is "je". A cell_type matching none of the branches leaves the field
                // type unset.
                if("dth".equalsIgnoreCase(cellBy)){
                	reportColumn.setFieldType("text");
                }else if("str".equalsIgnoreCase(cellType)){
                	reportColumn.setFieldType("text");
                }else if("je".equalsIgnoreCase(cellType)){
                	reportColumn.setFieldType("decimal");
                }else if("sl".equalsIgnoreCase(cellType)){
                	reportColumn.setFieldType("integer");
                }else if("id".equalsIgnoreCase(cellType)){
                	reportColumn.setFieldType("bigint");
                }else if("date".equalsIgnoreCase(cellType)){
                	reportColumn.setFieldType("date");
                }else if("xs".equalsIgnoreCase(cellType)){
                	reportColumn.setFieldType("decimal");
                }
                // Only "dth" cells become hyperlinks, and these are the clicks RptDebugPlugin
                // turns into the detail report.
                reportColumn.setHyperlink("dth".equalsIgnoreCase(cellBy));
                // Zeros must be visible, because RptDebugPlugin treats a cell value of "0" as "no
                // detail".
                reportColumn.setZeroShow(true);
                columns.add(reportColumn);
        	}
        }else if("value".equalsIgnoreCase(type)) {
        	DynamicObjectCollection valueEntryentity = rptConfig.getDynamicObjectCollection("value_entryentity");
        	if (CollectionUtils.isEmpty(valueEntryentity)) {
                return columns;
            }
        	// Unlike the cell tab, the value tab shows the row id as text.
        	ReportColumn idColumn = new ReportColumn();
            idColumn.setCaption(new LocaleString("ID"));
            idColumn.setFieldKey(ID);
            idColumn.setFieldType("text");
            columns.add(idColumn);
        	for(DynamicObject valueEntry : valueEntryentity) {
        		ReportColumn reportColumn = new ReportColumn();
                reportColumn.setCaption(new LocaleString(valueEntry.getString("value_name")));
                reportColumn.setFieldKey(valueEntry.getString("value_no"));
                reportColumn.setFieldType("text");
                reportColumn.setZeroShow(true);
                columns.add(reportColumn);
        	}
        }
        
        return columns;
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) {
    	
        try {
            String type = (String)reportQueryParam.getCustomParam().get("Type");
            String plugin = (String)reportQueryParam.getCustomParam().get("plugin");
            long id = Long.parseLong(String.valueOf(reportQueryParam.getCustomParam().get("id")));
            DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(id,"tctsa_rpt_data");
            String table = (String)reportQueryParam.getCustomParam().get("Table");
            // The unchecked cast relies on RptDebugPlugin having stored a List of QFilter under
            // "Filter".
            List<QFilter> filters = (List<QFilter>)reportQueryParam.getCustomParam().get("Filter");
            if("arg".equalsIgnoreCase(type)) {
            	return RptDataSetFacility.getArgRows(id, filters);
            }else if("cell".equalsIgnoreCase(type)) {
            	// getCellRow returns a pair; only its left element, the data set, is used.
            	return RptDataSetFacility.getCellRow(id, filters).left;
            }else if("value".equalsIgnoreCase(type)) {
            	return RptDataSetFacility.getValueRows(id, filters);
            }
            return getEmptyRows();
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
        	String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
        	logger.error("插件配置出现异常:"+exceptionStackTraceMessage);
            throw new KDBizException(ResManager.loadKDString("插件配置错误", "RptDebugQueryPlugin_0", "taxc-tctsa-formplugin"));
        }
    }

    /**
     * A data set with one string column "field" and no rows, for an unrecognised tab type.
     */
    private DataSet getEmptyRows() {
        RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[]{"field"}, new DataType[]{DataType.StringType});
        CollectionInput inputs = new CollectionInput(rowMeta, new ArrayList<>());
        return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
    }
}
