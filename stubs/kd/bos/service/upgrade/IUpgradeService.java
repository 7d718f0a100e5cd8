// Stand-in for the host platform: a service the data upgrader calls.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String taxTypeSelect, String iteration, String dbKey, String sqlFileName);
}
