/*
 * Carries the state of one write-back run and chooses the service that performs it. A static map
 * pairs WriteBackTrigger predicates with V2 and V3 services for the dkdj and kjqysds types.
 * getWriteBackService tests the triggers against this context, so type and extendInputMap, notably
 * metadataId, must be filled in first. The matched service receives this context through
 * setContext. The instance fields then hold the input ids, the main objects, the detail mappings,
 * the output values, the objects to save and the ids whose conversion failed.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.multidideclare.MultiDeclareBizBusiness;
import kd.taxc.tctsa.formplugin.eventcenter.handle.join.DetailMap;
import kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep.DkdjV2WriteBackServiceImpl;
import kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep.DkdjV3WriteBackServiceImpl;
import kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep.KjqysdsV2WriteBackServiceImpl;
import kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep.KjqysdsV3WriteBackServiceImpl;

public class WriteBackContext {
    private static Log logger = LogFactory.getLog(WriteBackContext.class);
    // 回写策略：触发条件与对应的回写服务
    private static Map<WriteBackTrigger, WriteBackService> strategyMap = Collections.unmodifiableMap(new HashMap<WriteBackTrigger, WriteBackService>() {
        {
            // The dkdj V2 service is chosen when metadataId names the older main form. Otherwise,
            // unless metadataId names the newer form, it is chosen only while the declare model
            // for this type has not been updated.
            put(context -> {
                // Calling equals on the literal makes a null or any other type yield false rather
                // than throw.
                if ("dkdj".equals(context.getType())) {
                    if ("tcnfep_dkdj_declare_main".equals(context.extendInputMap.get("metadataId"))) {
                        return true;
                    }
                    // Example: with no metadataId and a model that is not updated, this gives true
                    // && true, so V2 is chosen, while the V3 check below gives false.
                    return !"tcnfep_dkdj_decl_main_new".equals(context.extendInputMap.get("metadataId")) && !MultiDeclareBizBusiness.isModelUpdated(context.getType());
                }
                return false;
            }, new DkdjV2WriteBackServiceImpl());
            // This is the V3 counterpart, chosen for the newer main form or, unless metadataId
            // names the older form, once the model is updated. A named form always decides.
            put(context -> {
                if ("dkdj".equals(context.getType())) {
                    if ("tcnfep_dkdj_decl_main_new".equals(context.extendInputMap.get("metadataId"))) {
                        return true;
                    }
                    return !"tcnfep_dkdj_declare_main".equals(context.extendInputMap.get("metadataId")) && MultiDeclareBizBusiness.isModelUpdated(context.getType());
                }
                return false;
            }, new DkdjV3WriteBackServiceImpl());
            // Mirrors the dkdj pair with the kj form codes. Example: metadataId
            // tcnfep_kj_declare_main selects V2 even when isModelUpdated returns true.
            put(context -> {
                if ("kjqysds".equals(context.getType())) {
                    if ("tcnfep_kj_declare_main".equals(context.extendInputMap.get("metadataId"))) {
                        return true;
                    }
                    // If metadataId names neither form, the model flag alone decides, so an
                    // unupdated model picks V2.
                    return !"tcnfep_kj_decl_main_new".equals(context.extendInputMap.get("metadataId")) && !MultiDeclareBizBusiness.isModelUpdated(context.getType());
                }
                return false;
            }, new KjqysdsV2WriteBackServiceImpl());
            // For any metadataId, this and the previous trigger cannot both be true. If
            // isModelUpdated gives the same answer to both calls, exactly one of them is true.
            put(context -> {
                if ("kjqysds".equals(context.getType())) {
                    if ("tcnfep_kj_decl_main_new".equals(context.extendInputMap.get("metadataId"))) {
                        return true;
                    }
                    // Example: metadataId absent and model updated gives true && true, so V3 is
                    // chosen.
                    return !"tcnfep_kj_declare_main".equals(context.extendInputMap.get("metadataId")) && MultiDeclareBizBusiness.isModelUpdated(context.getType());
                }
                return false;
            }, new KjqysdsV3WriteBackServiceImpl());
        }
    });
    // 本期申报主表ids
    private List<Long> sbbIds = new ArrayList<>();
    // 更新全部未更新的
    private Boolean allUpdate;
    // 所得税种
    private String type;
    // 扩展参数输入值（用于策略的匹配，和本期申报单关系及特定业务）
    public Map<String/* 表单/实体编码 */,String/* 值 */> extendInputMap = new LinkedHashMap<>(8);
    // 扩展参数输出值（用于向目标结构的特殊字段赋值）
    public Map<String/* 具体维度字段 */,Map<String/* 本期申报单id */,String/* 值 */>> extendOutputMap = new HashMap<>(8);
    // 需要保存的结果
    public List<DynamicObject> transferResult = new ArrayList<>();
    // 转换失败的申报主表ids（保留其旧数据）
    public List<Long> transferFailedSbbIds = new ArrayList<>();


    /**
     * Returns the unmodifiable map itself, so a put through it throws instead of adding a
     * strategy.
     */
    public static Map<WriteBackTrigger, WriteBackService> getStrategyMap() {
        return strategyMap;
    }

    /**
     * The field is static, so this replaces the strategies for every instance. A map passed here
     * is used as given, without an unmodifiable wrapper.
     */
    public static void setStrategyMap(Map<WriteBackTrigger, WriteBackService> strategyMap) {
        WriteBackContext.strategyMap = strategyMap;
    }

    /**
     * These collections start empty rather than null, so a service can add to them before any
     * setter is called.
     */
    private List<DynamicObject> mainDyoList = new ArrayList<>();

    private Map<Long,DynamicObject> mainDyosMap = new HashMap<>();

    private List<DetailMap> detailMaps = new ArrayList<>();

    public List<DynamicObject> getMainDyoList() {
        return mainDyoList;
    }

    public void setMainDyoList(List<DynamicObject> mainDyoList) {
        this.mainDyoList = mainDyoList;
    }

    public Map<Long, DynamicObject> getMainDyosMap() {
        return mainDyosMap;
    }

    public void setMainDyosMap(Map<Long, DynamicObject> mainDyosMap) {
        this.mainDyosMap = mainDyosMap;
    }

    public List<DetailMap> getDetailMaps() {
        return detailMaps;
    }

    public void setDetailMaps(List<DetailMap> detailMaps) {
        this.detailMaps = detailMaps;
    }

    public List<Long> getSbbIds() {
        return sbbIds;
    }

    public void setSbbIds(List<Long> sbbIds) {
        this.sbbIds = sbbIds;
    }

    /**
     * Stays null until setAllUpdate runs, so unboxing it before then throws.
     */
    public Boolean getAllUpdate() {
        return allUpdate;
    }

    public void setAllUpdate(Boolean allUpdate) {
        this.allUpdate = allUpdate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getExtendInputMap() {
        return extendInputMap;
    }

    public void setExtendInputMap(Map<String, String> extendInputMap) {
        this.extendInputMap = extendInputMap;
    }

    public Map<String, Map<String, String>> getExtendOutputMap() {
        return extendOutputMap;
    }

    public void setExtendOutputMap(Map<String, Map<String, String>> extendOutputMap) {
        this.extendOutputMap = extendOutputMap;
    }

    public List<DynamicObject> getTransferResult() {
        return transferResult;
    }

    public void setTransferResult(List<DynamicObject> transferResult) {
        this.transferResult = transferResult;
    }

    /**
     * The first trigger that accepts this context wins. The triggers of one type exclude each
     * other, so the HashMap's iteration order does not matter.
     */
    public WriteBackService getWriteBackService() {
        // For a type other than dkdj or kjqysds, every trigger returns false and the loop ends
        // without a match.
        for (Map.Entry<WriteBackTrigger, WriteBackService> entry : strategyMap.entrySet()) {
            if (entry.getKey().canStartWriteBack(this)) {
                WriteBackService service = entry.getValue();
                // Each service object is created once, in the static map, so this call binds the
                // same instance to whichever context asked last.
                service.setContext(this);
                return service;
            }
        }
        // Reached for a null or unknown type, so callers must handle the null return.
        logger.info("没有匹配到对应服务");
        return null;
    }
}
