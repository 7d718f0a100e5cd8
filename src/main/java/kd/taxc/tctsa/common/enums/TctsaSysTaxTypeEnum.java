/*
 * Pairs each tax type id with its display name; getTaxTypeId needs an exact name match and returns
 * null when none matches.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum TctsaSysTaxTypeEnum {
    ZZS(1L, "增值税"),
    XFS(2L, "消费税"),
    QYSDS(3L, "企业所得税"),
    GRSDS(4L, "个人所得税"),
    ZYS(5L, "资源税"),
    CSWHJSS(6L, "城市维护建设税"),
    FCS(7L, "房产税"),
    YHS(8L, "印花税"),
    CZTDSYS(9L, "城镇土地使用税"),
    TDZZS(10L, "土地增值税"),
    CCS(11L, "车船税"),
    QS(12L, "契税"),
    GDZYS(13L, "耕地占用税"),
    HJBHS(14L, "环境保护税"),
    JYFFJ(19L, "教育费附加"),
    DFJYFJ(20L, "地方教育附加");

    private final Long id;
    private final String name;

    TctsaSysTaxTypeEnum(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Long getTaxTypeId(String name) {
        for (TctsaSysTaxTypeEnum value : values()) {
            if (value.name.equals(name)) {
                return value.id;
            }
        }
        return null;
    }

    /**
     * Returns a new list of every id in declaration order, so callers may change it; the ids are
     * not contiguous and jump from 14 to 19.
     */
    public static List<Long> getTypeIdList() {
        List<Long> ids = new ArrayList<>(16);
        for (TctsaSysTaxTypeEnum value : values()) {
            ids.add(value.id);
        }
        return ids;
    }
}
