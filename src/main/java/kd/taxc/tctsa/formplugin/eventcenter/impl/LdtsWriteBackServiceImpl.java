/*
 * Keeps one entry of tctsa_preferentdetail records in step with incoming events. startWriteBack
 * loads all candidate records in one query, grouped by org, type and tax period. It also loads the
 * statistic project numbered TITLE once. For each bean it picks the first matching record: new or
 * update writes that project's entry with the bean's summed amount, and delete removes it. Either
 * path recomputes the record's discount totals from all its entries and saves the record.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.tctsa.common.entity.LdtsWriteBackBean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class LdtsWriteBackServiceImpl {

    /**
     * Number of the statistic project this class maintains; it is used to load the project and, on
     * delete, to find its entry.
     */
    private static final String TITLE = "Item-01-0222";
    private static final String STATISTICPROTID = "statisticprotid.number";
    private static final String PREFERENTTAX = "preferenttax";


    public static void startWriteBack(List<LdtsWriteBackBean> ldtsWriteBackBean) {
        Map<String, List<DynamicObject>> detailInfo = selectDetail(ldtsWriteBackBean);

        DynamicObject statisticProject = selectData();


        for (LdtsWriteBackBean ldtsBean : ldtsWriteBackBean) {
            // The key must match the grouping key built in selectDetail, so the bean's period
            // values have to render as yyyy-MM-dd; a bean with no matching record is skipped, and
            // only the first record of a group is changed.
            List<DynamicObject> detailList = detailInfo.get(ldtsBean.getOrg() + "_" + ldtsBean.getType() + "_" + ldtsBean.getSkssqq() + "_" + ldtsBean.getSkssqz());
            if (CollectionUtils.isEmpty(detailList)) {
                continue;
            }

            DynamicObject detail = detailList.get(0);
            // Event matching is case-insensitive; any event other than new, update or delete does
            // nothing.
            String event = ldtsBean.getEvent().toLowerCase(Locale.getDefault());

            switch (event) {
                case "new":
                case "update":
                    addAndUpdateLdts(ldtsBean, statisticProject, detail);
                    break;
                case "delete":
                    deleteLdts(detail);
                    break;
                default:
                    break;
            }
        }

    }

    private static Map<String, List<DynamicObject>> selectDetail(List<LdtsWriteBackBean> ldtsWriteBackBean) {
        // Org and type are filtered separately, so records of any org paired with any type in the
        // batch are loaded; the grouping key then pairs them back to beans.
        QFilter orgQFilter = new QFilter("org", "in", ldtsWriteBackBean.stream().map(LdtsWriteBackBean::getOrg).collect(Collectors.toList()));
        QFilter taxcategoryidQFilter = new QFilter("taxcategoryid", "in", 1);
        QFilter typeQFilter = new QFilter("type", "in", ldtsWriteBackBean.stream().map(LdtsWriteBackBean::getType).collect(Collectors.toList()));
        DynamicObject[] detailInfos = BusinessDataServiceHelper.load("tctsa_preferentdetail", MetadataUtil.getAllSubFieldString("tctsa_preferentdetail"), new QFilter[]{orgQFilter, taxcategoryidQFilter, typeQFilter});
        return Arrays.stream(detailInfos).collect(Collectors.groupingBy(a -> a.getString("org.id") + "_" + a.getString("type") + "_" + DateUtils.format(a.getDate("skssqq"), "yyyy-MM-dd") + "_" + DateUtils.format(a.getDate("skssqz"), "yyyy-MM-dd")));

    }

    private static DynamicObject selectData() {
        QFilter numberQFilter = new QFilter("number", "=", TITLE);
        // id and projtype are the fields addAndUpdateLdts reads; that method needs this project to
        // exist.
        return BusinessDataServiceHelper.loadSingle("tctsa_statistic_project", "id,projtype", new QFilter[]{numberQFilter});
    }

    private static void addAndUpdateLdts(LdtsWriteBackBean ldtsBean, DynamicObject statisticProject, DynamicObject detail) {
        DynamicObjectCollection entryentity = detail.getDynamicObjectCollection("entryentity");
        // An existing entry is found by project id and overwritten, otherwise a new one is
        // appended, so repeated new or update events keep a single entry.
        Optional<DynamicObject> any = entryentity.stream().filter(m -> StringUtils.equals(m.getString("statisticprotid.id"), statisticProject.getString("id"))).findAny();
        DynamicObject newObj = any.isPresent() ? any.get() : entryentity.addNew();
        newObj.set("statisticprotid", statisticProject.get("id"));
        newObj.set("preferenttype", statisticProject.get("projtype"));
        // Sum of the two bean amounts rounded half up to two places, e.g. 100.005 + 20 gives
        // 120.01.
        newObj.set(PREFERENTTAX, ldtsBean.getBqsqthzlldtse().add(ldtsBean.getBqsqthclldtse()).setScale(2, RoundingMode.HALF_UP));
        saveWithTotal(detail, entryentity);
    }

    private static void saveWithTotal(DynamicObject detail, DynamicObjectCollection entryentity) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject dynamicObject : entryentity) {
            // Each entry adds a quarter of its amountincome plus its preferenttax, e.g. 400 and
            // 120.01 give 220.01; both discount fields then get the same total.
            total = total.add(dynamicObject.getBigDecimal("amountincome").multiply(new BigDecimal("0.25")).add(dynamicObject.getBigDecimal(PREFERENTTAX)));
        }
        detail.set("discountamount", total);
        detail.set("actualdiscount", total);
        SaveServiceHelper.save(new DynamicObject[]{detail});

    }

    private static void deleteLdts(DynamicObject detail) {
        DynamicObjectCollection entryentity = detail.getDynamicObjectCollection("entryentity");
        // Unlike the update path, this matches by project number, so it needs no loaded project;
        // when no entry matches, nothing is saved.
        Optional<DynamicObject> any = entryentity.stream().filter(m -> m.get(STATISTICPROTID).equals(TITLE)).findAny();
        if (any.isPresent()) {
            entryentity.remove(any.get());
            saveWithTotal(detail, entryentity);
        }
    }
}
