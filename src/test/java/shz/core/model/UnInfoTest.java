package shz.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class UnInfoTest {
    record Row(String key, String value) {
    }

    static UnInfo<String, Row> diff(List<Row> sources, List<Row> dataset) {
        return UnInfo.of(sources, Row::key, dataset, Row::key,
                (s, t) -> t == null ? new Row(s.key(), s.value()) : new Row(t.key(), t.value() + ">" + s.value()));
    }

    @Test
    void insertsUpdatesAndDeletes() {
        List<Row> dataset = List.of(new Row("a", "1"), new Row("b", "2"), new Row("c", "3"));
        List<Row> sources = List.of(new Row("a", "x"), new Row(null, "n"), new Row("d", "y"), new Row("a", "z"), new Row("c", "w"));
        UnInfo<String, Row> info = diff(sources, dataset);
        // A null key never matches. The second "a" is inserted because the first "a" already took
        // the stored row. Stored rows left unmatched are deleted.
        assertEquals(List.of(new Row(null, "n"), new Row("d", "y"), new Row("a", "z")), info.getInsertDataset(), "null and repeated keys are inserted");
        assertEquals(List.of(new Row("a", "1>x"), new Row("c", "3>w")), info.getUpdateDataset());
        assertEquals(List.of(new Row("b", "2")), info.getDeleteDataset());

        // A null entry in the stored rows is skipped, not deleted.
        UnInfo<String, Row> noSources = diff(List.of(), Arrays.asList(new Row("a", "1"), null));
        assertEquals(List.of(new Row("a", "1")), noSources.getDeleteDataset());
        assertTrue(noSources.getInsertDataset().isEmpty() && noSources.getUpdateDataset().isEmpty());

        UnInfo<String, Row> noDataset = diff(sources.subList(0, 3), null);
        assertEquals(sources.subList(0, 3), noDataset.getInsertDataset());
        assertTrue(noDataset.getUpdateDataset().isEmpty() && noDataset.getDeleteDataset().isEmpty());

        // Identical lists give only updates, one per row.
        UnInfo<String, Row> same = diff(dataset, dataset);
        assertEquals(3, same.getUpdateDataset().size());
        assertTrue(same.getInsertDataset().isEmpty() && same.getDeleteDataset().isEmpty());
    }
}
