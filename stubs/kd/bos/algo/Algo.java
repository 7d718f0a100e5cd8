// Stand-in for the host platform: creates data sets.
package kd.bos.algo;

import kd.bos.algo.input.CollectionInput;

import java.util.ArrayList;
import java.util.List;

public class Algo {
    public static Algo create(String name) {
        return new Algo();
    }

    public DataSet createDataSet(Input[] inputs) {
        CollectionInput in = (CollectionInput) inputs[0];
        List<Object[]> rows = new ArrayList<>(in.getRows());
        return new DataSet(in.getRowMeta(), rows);
    }
}
