// Stand-in for the host platform: an input of a data set.
package kd.bos.algo;

public interface Input {
    RowMeta getRowMeta();
}
