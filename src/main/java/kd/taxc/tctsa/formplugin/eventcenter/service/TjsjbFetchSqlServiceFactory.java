/*
 * Chooses a fetch-service implementation from a business entity name, and builds a new instance on
 * each call. The name is lower-cased and checked against three fixed sets in order: main, filling
 * query, then multi-data. A name in none of the sets gets the main implementation. A null name
 * throws on toLowerCase.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.util.HashSet;
import java.util.Set;

import kd.taxc.tctsa.formplugin.eventcenter.impl.TjsjbFetchSqlServiceImplByFillingQuery;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TjsjbFetchSqlServiceImplByMain;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TjsjbFetchSqlServiceImplByMultiData;

/**
 * 取数service工厂类
 */
public class TjsjbFetchSqlServiceFactory {

    /**
     * Entries are lower case, so matching against the lower-cased input ignores case;
     * "TCVAT_NSRXX" also matches.
     */
    private static final Set<String> serviceByMainList = new HashSet<String>() {
        {
            add("tcvat_nsrxx");
            add("tdm_finance_main");
        } };

    private static final Set<String> serviceByFillingQuery = new HashSet<String>() {
        {
            add("tctsa_fixed_filling_query");
        } };

    private static final Set<String> serviceByMultiDataQuery = new HashSet<String>() {
        {
            add("tpo_declare_main_tsd");
            add("tpo_declare_main_tsc");
            add("itp_proviston_taxes");
        } };

    /**
     * 初始化
     * @param ischild    是否是子sql
     * @param name       业务主实体
     * @return 取数service
     */
    public static TjsjbFetchSqlService factory(boolean ischild, String name) {
        // ischild only gates the first check. With ischild true and name tcvat_nsrxx, the name is
        // in neither later set, so the default still returns the main implementation.
        if (!ischild && serviceByMainList.contains(name.toLowerCase())) {
            // 通过主表取数
            return new TjsjbFetchSqlServiceImplByMain();
        } else if (serviceByFillingQuery.contains(name.toLowerCase())){
            // 报表取数
            return new TjsjbFetchSqlServiceImplByFillingQuery();
        }else if (serviceByMultiDataQuery.contains(name.toLowerCase())){
            // 多级取数
            return new TjsjbFetchSqlServiceImplByMultiData();
        }
        // 默认
        return new TjsjbFetchSqlServiceImplByMain();
    }

}
