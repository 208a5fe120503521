/*
 * Drives LoadBalanceHelper with each of its four strategies over the weights a=2, b=1. The
 * LinkedHashMap keeps a before b, so the sequences are predictable. Also checks building a helper
 * from a list and from an empty list.
 */
package com.ai.ipu.basic.loadbalance;

import static org.junit.Assert.*;

import com.ai.ipu.basic.loadbalance.LoadBalanceHelper.LoadBalanceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class LoadBalanceTest {

    /**
     * A new map on each call keeps the helpers from sharing one map instance.
     */
    private static Map<String, Integer> weights() {
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("a", 2);
        m.put("b", 1);
        return m;
    }

    @Test
    public void fourStrategies() {
        LoadBalanceHelper<String> rr = new LoadBalanceHelper<>(LoadBalanceType.RoundRobin, weights());
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 6; i++) got.add(rr.getAddresses());
        // Weights 2 and 1 give a cycle of three picks, a, a, b, which repeats.
        assertEquals(Arrays.asList("a", "a", "b", "a", "a", "b"), got);

        LoadBalanceHelper<String> random = new LoadBalanceHelper<>(LoadBalanceType.Random, weights());
        Set<String> picked = new HashSet<>();
        // With 200 draws, both addresses are expected to turn up.
        for (int i = 0; i < 200; i++) picked.add(random.getAddresses());
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), picked);

        LoadBalanceHelper<String> hash = new LoadBalanceHelper<>(LoadBalanceType.Hash, weights());
        for (String key : new String[] {"user1", "user2", "x"}) {
            String first = hash.getAddresses(key);
            assertEquals(first, hash.getAddresses(key));
            // The expected slot is |hashCode % 3|, where 3 is the weight total; slots 0 and 1
            // belong to a (weight 2) and slot 2 to b.
            assertEquals(Math.abs(key.hashCode() % 3) < 2 ? "a" : "b", first);
        }

        LoadBalanceHelper<String> least = new LoadBalanceHelper<>(LoadBalanceType.LeastConnections, weights());
        // Counts start at a=2, b=1, so b is the least loaded; picking it raises it to 2. At the
        // 2–2 tie, a is chosen and rises to 3.
        assertEquals("b", least.getAddresses());
        assertEquals(Integer.valueOf(2), least.getBalanceMap().get("b"));
        assertEquals("a", least.getAddresses());
        assertEquals(Integer.valueOf(3), least.getBalanceMap().get("a"));
    }

    @Test
    public void listsAndEmptySets() {
        // Each list element is worth 1, and the duplicate "x" collapses into one key, so there are
        // two entries with x=1.
        LoadBalanceHelper<String> rr = new LoadBalanceHelper<>(LoadBalanceType.RoundRobin, Arrays.asList("x", "x", "y"));
        assertEquals(2, rr.getBalanceMap().size());
        assertEquals(Integer.valueOf(1), rr.getBalanceMap().get("x"));
        // An empty set is expected to yield null rather than throw, for both strategies.
        assertNull(new LoadBalanceHelper<String>(LoadBalanceType.RoundRobin, Collections.<String>emptyList()).getAddresses());
        assertNull(new LoadBalanceHelper<String>(LoadBalanceType.LeastConnections, Collections.<String>emptyList()).getAddresses());
    }
}
