/*
 * Checks InstanceManager's bean cache and InstanceUtil's deep copy and size estimate. Every
 * Service constructor ends in the one-String constructor, so a bean's name shows which arguments
 * built it. Stateful has a public non-final field, which InstanceManager is expected to refuse.
 */
package com.ai.ipu.basic.instance;

import static org.junit.Assert.*;

import com.ai.ipu.basic.util.IpuBaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InstanceTest {

    public static class Service {
        public final String name;

        public Service() {
            this("default");
        }

        public Service(String name) {
            this.name = name;
        }

        /**
         * For example, ("n", 3) becomes the name "n3".
         */
        public Service(String name, int n) {
            this(name + n);
        }
    }

    public static class Stateful {
        public int count;
    }

    @Test
    public void instanceManagerCachesPerClassAndArguments() throws Exception {
        Service s = InstanceManager.createBean(Service.class);
        // A second call for the same class is expected to return the same cached bean.
        assertSame(s, InstanceManager.createBean(Service.class));
        assertEquals("default", s.name);
        Service a = InstanceManager.createBean(Service.class, new Object[] {"a"}, new Class<?>[] {String.class});
        assertEquals("a", a.name);
        assertSame(a, InstanceManager.createBean(Service.class, new Object[] {"a"}, new Class<?>[] {String.class}));
        // Passing false turns off caching, so two identical calls return distinct objects.
        Service b = InstanceManager.createBean(Service.class, false, new Object[] {"b"}, new Class<?>[] {String.class});
        assertNotSame(b, InstanceManager.createBean(Service.class, false, new Object[] {"b"}, new Class<?>[] {String.class}));
        // arguments with equal hash codes ("Aa" and "BB") still get their own beans
        assertEquals("Aa", InstanceManager.createBean(Service.class, new Object[] {"Aa"}, new Class<?>[] {String.class}).name);
        // "Aa".hashCode() and "BB".hashCode() are both 2112, so the cache key must compare the
        // arguments themselves, not just their hash.
        assertEquals("BB", InstanceManager.createBean(Service.class, new Object[] {"BB"}, new Class<?>[] {String.class}).name);
        // wrapper types find primitive parameters
        assertEquals("n3", InstanceManager.createBean(Service.class, new Object[] {"n", 3},
                new Class<?>[] {String.class, Integer.class}).name);
        try {
            InstanceManager.createBean(Stateful.class);
            fail();
        } catch (IpuBaseException e) {
            // The expected message text refers to the modifiable field that makes Stateful
            // unsuitable as a shared bean.
            assertTrue(e.getMessage().contains("存在可修改全局变量"));
        }
    }

    @Test
    public void instanceUtilClonesAndSizes() throws Exception {
        // The second element is itself a mutable list, so a deep copy can be told apart from a
        // shallow one.
        List<Object> list = new ArrayList<>(Arrays.asList("x", new ArrayList<>(Arrays.asList(1, 2))));
        @SuppressWarnings("unchecked")
        List<Object> copy = (List<Object>) InstanceUtil.deepClone(list);
        assertEquals(list, copy);
        // An equal but distinct inner list shows that the copy went below the top level.
        assertNotSame(list.get(1), copy.get(1));
        assertTrue(InstanceUtil.calculateClassInstance(list) > InstanceUtil.calculateClassInstance("x"));
        try {
            // A bare Object is expected to fail cloning, and the error carries the message "clone
            // failed".
            InstanceUtil.deepClone(new Object());
            fail();
        } catch (IpuBaseException e) {
            assertEquals("clone failed", e.getMessage());
        }
    }
}
