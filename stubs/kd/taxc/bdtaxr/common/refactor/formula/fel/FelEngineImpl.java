// Stand-in for the base-tax module: formula engine, only constructed by its caller.
package kd.taxc.bdtaxr.common.refactor.formula.fel;

public class FelEngineImpl {
}
