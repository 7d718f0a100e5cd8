/*
 * Holds one shared RankService instance per ranking id, all built once in the static block, and
 * converts big-card type names into those ids.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final String BIG_CARD_PREFIX = "big";
    private static final Map<String, RankService> SERVICES = new HashMap<>(3);

    static {
        SERVICES.put("area", new AreaRankService());
        SERVICES.put("bizsegment", new BizSegmentRankService());
        SERVICES.put("industry", new IndustryRankService());
    }

    public static String bigCard2SmallCard(String type) {
        // E.g. "bigarea" becomes "area", while "area" passes through unchanged.
        return type.startsWith(BIG_CARD_PREFIX) ? type.substring(BIG_CARD_PREFIX.length()) : type;
    }

    public static RankService getServiceFactory(String type) {
        // An id outside the three registered keys returns null.
        return SERVICES.get(type);
    }
}
