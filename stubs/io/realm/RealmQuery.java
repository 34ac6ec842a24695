/*
 * Stand-in for io.realm.RealmQuery (Realm Java's native library cannot run off the device):
 * conditions on the Java fields of one model class, joined by and (the default, which binds
 * tighter) or or(), with beginGroup()/endGroup() as brackets, like Realm's query builder.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private static final Object AND = new Object();
    private static final Object OR = new Object();
    private static final Object BEGIN = new Object();
    private static final Object END = new Object();

    private final Realm realm;
    private final Class<E> clazz;
    /** Conditions (Predicate) and the four markers above, in call order. */
    private final List<Object> tokens = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;
    private int position;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addNumber(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return addNumber(fieldName, value, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field field = field(fieldName, boolean.class, Boolean.class);
        return add(object -> equalsValue(read(field, object), value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        Field field = field(fieldName, String.class);
        return add(object -> {
            Object current = read(field, object);
            if (current == null || value == null) {
                return current == value;
            }
            return fold((String) current, casing).equals(fold(value, casing));
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        Field field = field(fieldName, String.class);
        return add(object -> !equalsValue(read(field, object), value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return addText(fieldName, value, casing, (text, part) -> text.contains(part));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return addText(fieldName, value, casing, (text, part) -> text.startsWith(part));
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        return addText(fieldName, value, casing, (text, part) -> text.endsWith(part));
    }

    public RealmQuery<E> and() {
        tokens.add(AND);
        return this;
    }

    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    public RealmQuery<E> beginGroup() {
        tokens.add(BEGIN);
        return this;
    }

    public RealmQuery<E> endGroup() {
        tokens.add(END);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortField = RealmFileStore.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Realm's findAll gives live results that follow later writes, while this stub filters and
     * sorts once, at the call, into a fixed list. Objects added, removed or changed afterwards do
     * not change which objects that list holds or their order.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    public long count() {
        return find().size();
    }

    @SuppressWarnings("unchecked")
    private List<E> find() {
        RealmFileStore store = realm.getStore();
        Predicate<Object> filter = parse();
        List<E> found = new ArrayList<>();
        for (RealmModel object : store.all(clazz)) {
            if (filter.test(object)) {
                found.add((E) object);
            }
        }
        if (sortField != null) {
            Comparator<E> order = (a, b) -> compareValues(read(sortField, a), read(sortField, b));
            found.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return found;
    }

    // Grammar: expr = term (OR term)*; term = factor (AND? factor)*; factor = condition | BEGIN expr END.
    private Predicate<Object> parse() {
        if (tokens.isEmpty()) {
            return object -> true;
        }
        position = 0;
        Predicate<Object> result = parseOr();
        if (position != tokens.size()) {
            throw new UnsupportedOperationException("Invalid query: unexpected " + describe(tokens.get(position)));
        }
        return result;
    }

    private Predicate<Object> parseOr() {
        Predicate<Object> left = parseAnd();
        while (position < tokens.size() && tokens.get(position) == OR) {
            position++;
            left = left.or(parseAnd());
        }
        return left;
    }

    private Predicate<Object> parseAnd() {
        Predicate<Object> left = parseFactor();
        while (position < tokens.size()) {
            Object next = tokens.get(position);
            if (next == AND) {
                position++;
            } else if (next == OR || next == END) {
                break;
            }
            left = left.and(parseFactor());
        }
        return left;
    }

    @SuppressWarnings("unchecked")
    private Predicate<Object> parseFactor() {
        if (position >= tokens.size()) {
            throw new UnsupportedOperationException("Invalid query: a condition is missing at the end");
        }
        Object token = tokens.get(position++);
        if (token == BEGIN) {
            Predicate<Object> inner = parseOr();
            if (position >= tokens.size() || tokens.get(position) != END) {
                throw new UnsupportedOperationException("Missing right parenthesis");
            }
            position++;
            return inner;
        }
        if (token instanceof Predicate) {
            return (Predicate<Object>) token;
        }
        throw new UnsupportedOperationException("Invalid query: a condition is missing before " + describe(token));
    }

    private static String describe(Object token) {
        if (token == AND) {
            return "and()";
        }
        if (token == OR) {
            return "or()";
        }
        return token == BEGIN ? "beginGroup()" : token == END ? "endGroup()" : "condition";
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        tokens.add(condition);
        return this;
    }

    private RealmQuery<E> addNumber(String fieldName, Integer value, boolean equal) {
        Field field = field(fieldName, int.class, Integer.class, long.class, Long.class, short.class, Short.class, byte.class, Byte.class);
        return add(object -> {
            Object current = read(field, object);
            boolean same = current == null || value == null ? current == value : ((Number) current).longValue() == value.longValue();
            return same == equal;
        });
    }

    private RealmQuery<E> addText(String fieldName, String value, Case casing, TextTest test) {
        Field field = field(fieldName, String.class);
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required for " + fieldName);
        }
        String part = fold(value, casing);
        return add(object -> {
            Object current = read(field, object);
            return current != null && test.matches(fold((String) current, casing), part);
        });
    }

    private Field field(String fieldName, Class<?>... types) {
        Field field = RealmFileStore.field(clazz, fieldName);
        for (Class<?> type : types) {
            if (field.getType() == type) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + field.getType().getSimpleName() + ".");
    }

    /**
     * Case-insensitive matching here lowercases every character with Locale.ROOT, so letters
     * beyond Latin-1 also match regardless of case. Realm folds case only for Latin-1 letters, so
     * a query on such letters can match here and not on a device.
     */
    private static String fold(String text, Case casing) {
        return casing == Case.INSENSITIVE ? text.toLowerCase(Locale.ROOT) : text;
    }

    private static boolean equalsValue(Object current, Object value) {
        return current == null ? value == null : current.equals(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + field.getName(), e);
        }
    }

    private interface TextTest {
        boolean matches(String text, String part);
    }
}
