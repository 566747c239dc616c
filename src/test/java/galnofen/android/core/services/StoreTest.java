/*
 * Checks Store. Keys are namespaced by the class of the owner passed to each call, so instances of
 * one class share keys and other classes do not see them. A second Store over the same file sees
 * another store's writes only after updateFromFile.
 */
package galnofen.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    static class OwnerA {
    }

    static class OwnerB {
    }

    @Test
    public void keysAreNamespacedByOwnerClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = new Store(app, null, "PLAIN");
        // The same key k, saved for two owner classes, keeps two separate values.
        store.save("k", "a", new OwnerA());
        store.save("k", "b", new OwnerB());
        store.save("only-a", "1", new OwnerA());

        // another instance of the same class sees the same keys; another class does not
        assertEquals("a", store.get("k", new OwnerA()));
        assertEquals("b", store.get("k", new OwnerB()));
        assertNull(store.get("only-a", new OwnerB()));
        // getKeys lists only the keys in OwnerB's namespace.
        assertEquals(Arrays.asList("k"), store.getKeys(new OwnerB()));

        store.remove("k", new OwnerA());
        assertNull(store.get("k", new OwnerA()));
        // Removing k for OwnerA leaves OwnerB's k in place.
        assertEquals("b", store.get("k", new OwnerB()));
    }

    @Test
    public void anotherStoreSeesWritesAfterUpdateFromFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store first = new Store(app, null, "PLAIN");
        Store second = new Store(app, null, "PLAIN");
        OwnerA owner = new OwnerA();
        assertNull(second.get("k", owner));

        first.save("k", "v", owner);
        // second keeps what it read before and does not see first's save until it reloads.
        assertNull(second.get("k", owner));
        second.updateFromFile(owner);
        assertEquals("v", second.get("k", owner));
        // A store built afterwards reads the saved key from the file.
        assertEquals(Arrays.asList("k"), new Store(app, null, "PLAIN").getKeys(owner));
    }
}
