/*
 * Lists 34 province-level regions by six-digit code and Chinese name. getNameByCode localizes the
 * name on each call.
 */
package kd.taxc.tctsa.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum ProvinceEnum {
    BEIJING("110000", "北京"),
    TIANJIN("120000", "天津"),
    HEBEI("130000", "河北"),
    SHANXI("140000", "山西"),
    NEIMENGGU("150000", "内蒙古"),
    LIAONING("210000", "辽宁"),
    JILIN("220000", "吉林"),
    HEILONGJIANG("230000", "黑龙江"),
    SHANGHAI("310000", "上海"),
    JIANGSU("320000", "江苏"),
    ZHEJIANG("330000", "浙江"),
    ANHUI("340000", "安徽"),
    FUJIAN("350000", "福建"),
    JIANGXI("360000", "江西"),
    SHANDONG("370000", "山东"),
    HENAN("410000", "河南"),
    HUBEI("420000", "湖北"),
    HUNAN("430000", "湖南"),
    GUANGDONG("440000", "广东"),
    GUANGXI("450000", "广西"),
    HAINAN("460000", "海南"),
    CHONGQING("500000", "重庆"),
    SICHUAN("510000", "四川"),
    GUIZHOU("520000", "贵州"),
    YUNNAN("530000", "云南"),
    XIZANG("540000", "西藏"),
    SHAANXI("610000", "陕西"),
    GANSU("620000", "甘肃"),
    QINGHAI("630000", "青海"),
    NINGXIA("640000", "宁夏"),
    XINJIANG("650000", "新疆"),
    TAIWAN("710000", "台湾"),
    XIANGGANG("810000", "香港"),
    AOMEN("820000", "澳门");

    /**
     * The code is compared as a String, so "110000" matches but the number 110000 formatted
     * differently would not.
     */
    private final String code;
    private final String name;

    ProvinceEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is exact. An unknown code returns null.
     */
    public static String getNameByCode(String code) {
        for (ProvinceEnum value : values()) {
            if (value.code.equals(code)) {
                // The resource key is built from the ordinal; for example, HEBEI at ordinal 2 uses
                // "ProvinceEnum_2". Inserting or reordering constants changes every later key.
                return ResManager.loadKDString(value.name, "ProvinceEnum_" + value.ordinal(), "taxc-tctsa-common");
            }
        }
        return null;
    }
}
