// Stand-in for Realm: a query over the stored objects of one class, filtered by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> mClass;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            Field field = mClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            mFields.add(field);
            mValues.add(value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
        return this;
    }

    /**
     * Reads the store once, so later commits leave these results unchanged, unlike Realm's live
     * RealmResults.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : Realm.stored()) {
            if (mClass.isInstance(object) && matches(object)) {
                found.add(mClass.cast(object));
            }
        }
        return new RealmResults<>(found);
    }

    private boolean matches(RealmObject object) {
        try {
            for (int i = 0; i < mFields.size(); i++) {
                if (!Objects.equals(mFields.get(i).get(object), mValues.get(i))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
