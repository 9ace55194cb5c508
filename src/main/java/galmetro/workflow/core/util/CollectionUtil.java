package galmetro.workflow.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Queries over collections.
 */
public class CollectionUtil {

    /**
     * A test of one item.
     */
    public interface ItemCondition<T> {
        boolean check(T item);
    }

    /**
     * A mapping of one item to another.
     */
    public interface ItemTransformer<S, T> {
        T transform(S item);
    }

    public static <T> List<T> where(Collection<T> items, ItemCondition<? super T> condition) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (condition.check(item))
                result.add(item);
        }
        return result;
    }

    public static <S, T> List<T> select(Collection<S> items, ItemTransformer<? super S, T> transformer) {
        List<T> result = new ArrayList<>(items.size());
        for (S item : items)
            result.add(transformer.transform(item));
        return result;
    }

    public static <T> boolean any(Collection<T> items, ItemCondition<? super T> condition) {
        return firstOrDefault(items, condition) != null;
    }

    public static <T> T firstOrDefault(Collection<T> items, ItemCondition<? super T> condition) {
        for (T item : items) {
            if (condition.check(item))
                return item;
        }
        return null;
    }

    /**
     * Returns the first item; an empty collection throws.
     */
    public static <T> T first(Collection<T> items) {
        if (items.isEmpty())
            throw new IllegalStateException("The collection is empty");
        return items.iterator().next();
    }

    /**
     * Returns the one matching item, or null when none matches; more than one throws.
     */
    public static <T> T singleOrDefault(Collection<T> items, ItemCondition<? super T> condition) {
        List<T> matches = where(items, condition);
        if (matches.size() > 1)
            throw new IllegalStateException("More than one item matches");
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * Returns the one matching item; none or more than one throws.
     */
    public static <T> T single(Collection<T> items, ItemCondition<? super T> condition) {
        T item = singleOrDefault(items, condition);
        if (item == null)
            throw new IllegalStateException("No item matches");
        return item;
    }
}
