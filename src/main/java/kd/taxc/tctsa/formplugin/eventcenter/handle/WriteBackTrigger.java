/*
 * Single-method predicate deciding from a WriteBackContext whether write-back may start.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle;

@FunctionalInterface
public interface WriteBackTrigger
{

    boolean canStartWriteBack(WriteBackContext context);
}
