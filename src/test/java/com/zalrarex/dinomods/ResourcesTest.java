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

/** The committed R classes and the linked resource table agree, and the layouts inflate. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private static final Class<?>[] COMMITTED = {
            com.zalrarex.dinomods.R.class,
            com.velvovik.sdk.android.R.class,
            com.brinenex.autoimageslider.R.class,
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
                                assertEquals(where, "attr", res.getResourceTypeName(attr));
                            }
                        }
                        continue;
                    }
                    int id = field.getInt(null);
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    assertEquals(where, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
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
                assertNotNull(field.getName(), inflater.inflate(field.getInt(null), null));
            }
        }
    }
}
