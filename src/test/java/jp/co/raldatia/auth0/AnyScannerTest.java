/*
 * Checks that AnyScanner writes an object graph to the "#Unity" log as one indented line per
 * field, skipping static fields and printing a repeat marker instead of descending into a value it
 * has already met.
 */
package jp.co.raldatia.auth0;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnyScannerTest {

    /**
     * Sample node for the graph: the static field must not appear in the output, and the null
     * field shows how a null value is printed.
     */
    static class Item {
        static String shared = "skipped";
        String label = "first";
        Integer count = 3;
        Item next;
        Object missing;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void scanLogsFieldsRecursivelySkippingStaticsAndMarkingRepeats() {
        Item item = new Item();
        item.next = new Item();
        item.next.label = "second";
        // Pointing the inner item back at the outer one closes a cycle, so the scanner has to stop
        // on the repeat instead of recursing forever.
        item.next.next = item;

        new AnyScanner().scan("item", item, (Class) Item.class, "");

        List<String> lines = ShadowLog.getLogsForTag("#Unity").stream().map(l -> l.msg).collect(Collectors.toList());
        String name = Item.class.getName();
        // Each level adds two spaces. The inner count is a repeat with hash code 3 because
        // autoboxing gives both items the same cached Integer 3, and the inner next repeats the
        // outer item.
        assertEquals(List.of(
            "item: " + name + " =",
            "  label: java.lang.String = \"first\"",
            "  count: java.lang.Integer = 3",
            "  next: " + name + " =",
            "    label: java.lang.String = \"second\"",
            "    count = circular reference (3)",
            "    next = circular reference (" + item.hashCode() + ")",
            "    missing: java.lang.Object = null",
            "  missing: java.lang.Object = null"), lines);
    }
}
