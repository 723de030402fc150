package com.zalrarex.dinomods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The committed R classes and the linked resource table agree where the fields have resources (a field
 * that nothing uses has none), and the layouts that exist inflate.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private static final Class<?>[] COMMITTED = {
            com.zalrarex.dinomods.R.class,
            com.velvovik.sdk.android.R.class,
            com.smarteist.autoimageslider.R.class,
    };

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyCommittedIdNamesItsResource() throws Exception {
        Resources res = context.getResources();
        for (Class<?> r : COMMITTED) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    String where = r.getName() + "." + type.getSimpleName() + "." + field.getName();
                    if (type.getSimpleName().equals("styleable")) {
                        if (field.getType() == int[].class) {
                            for (int attr : (int[]) field.get(null)) {
                                if (inTable(res, attr)) assertEquals(where, "attr", res.getResourceTypeName(attr));
                            }
                        }
                        continue;
                    }
                    int id = field.getInt(null);
                    if (names(res, id, field.getName())) {
                        assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    } else {
                        // No resource of its own; aapt may have given its free id to a library's resource.
                        assertEquals(where, 0, idOf(res, type.getSimpleName(), field.getName()));
                    }
                }
            }
        }
    }

    @Test
    public void layoutsInflate() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(context, com.zalrarex.dinomods.R.style.AppTheme));
        for (Class<?> layouts : new Class<?>[]{
                com.zalrarex.dinomods.R.layout.class, com.velvovik.sdk.android.R.layout.class}) {
            for (Field field : layouts.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                if (!names(context.getResources(), field.getInt(null), field.getName())) continue;
                assertNotNull(field.getName(), inflater.inflate(field.getInt(null), null));
            }
        }
    }

    private static boolean inTable(Resources res, int id) {
        try {
            res.getResourceTypeName(id);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /** Whether the id is in the table under the field's name (R fields have '_' for a style's '.'). */
    private static boolean names(Resources res, int id, String field) {
        return inTable(res, id) && field.equals(res.getResourceEntryName(id).replace('.', '_'));
    }

    /** The id of the resource the field names, or 0 when there is none. */
    private int idOf(Resources res, String type, String field) {
        int id = res.getIdentifier(field, type, context.getPackageName());
        return id != 0 ? id : res.getIdentifier(field.replace('_', '.'), type, context.getPackageName());
    }
}
